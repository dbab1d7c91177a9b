package com.dralavio.misc;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows one progress dialog at a time for the classroom tasks.
 */
public final class ProgressDialogLoader {

    private static ProgressDialog dialog;

    private ProgressDialogLoader() {
        throw new UnsupportedOperationException();
    }

    /**
     * A dialog still showing is closed first, so only the newest one stays on screen.
     */
    public static void showDialog(Context context, String message) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Does nothing when no dialog is showing.
     */
    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
