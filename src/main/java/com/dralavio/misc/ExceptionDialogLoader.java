package com.dralavio.misc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the error of a failed classroom task: its title, its message and an OK button.
 */
public final class ExceptionDialogLoader {

    private static AlertDialog dialog;

    private ExceptionDialogLoader() {
        throw new UnsupportedOperationException();
    }

    /**
     * A dialog still showing is replaced by the new one.
     */
    public static void load(Context context, TaskException exception) {
        dismiss();
        dialog = new AlertDialog.Builder(context)
                .setTitle(exception.getTitle())
                .setMessage(exception.getMessage())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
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
