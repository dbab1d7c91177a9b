/*
 * Wraps an indeterminate ProgressDialog in a DialogFragment, so a fragment manager shows,
 * dismisses and recreates it; newInstance takes no arguments.
 */
package com.welvitia.reader.annotations;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.welvitia.hereaderepubv2.R;

/**
 * Spinner with a wait message, shown while a book is being loaded.
 */
public class ProgressDialogFrament extends DialogFragment {

    public static ProgressDialogFrament newInstance() {
        return new ProgressDialogFrament();
    }

    /**
     * The public no-argument constructor lets the framework recreate the fragment from saved
     * state.
     */
    public ProgressDialogFrament() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // No progress value is set, so the spinner runs until dismissed.
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.please_wait));
        return dialog;
    }
}
