package com.welvitia.reader.annotations;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;

/**
 * Base of the dialogs that draw their own header: the dialog window is created without a title
 * bar.
 */
public class NoTitleDialogFrament extends DialogFragment {

    public NoTitleDialogFrament() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog content is set, which happens after this returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
