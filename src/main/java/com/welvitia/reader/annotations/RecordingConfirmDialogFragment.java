/*
 * Asks the user to confirm a recording: the inherited playback dialog plays the file while an edit
 * field, prefilled with a title, lets it be renamed. Save posts a RecordingConfirmEvent with the
 * edited title. A close without save posts one with a null title, but only when the host activity
 * is finishing.
 */
package com.welvitia.reader.annotations;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.event.RecordingConfirmEvent;
import com.dralavio.misc.BusProvider;

public class RecordingConfirmDialogFragment extends PlaybackDialogFragment {

    private static final String ARG_TITLE = "title";

    /**
     * Set only by save, just before dismiss, so onDismiss can tell a save from other closes.
     */
    private boolean finished;

    /**
     * Builds a new fragment each time rather than using the parent's static instance; with no
     * resource, the parent's resource actions stay off.
     */
    public static void show(String title, String path, FragmentManager fm) {
        new RecordingConfirmDialogFragment()
                .setTitle(title)
                .setSource(path)
                .show(fm, null);
    }

    public RecordingConfirmDialogFragment setTitle(String title) {
        putExtraString(ARG_TITLE, title);
        return this;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_recording_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent wires playback from this layout first and returns early on an empty path; the
        // title field and buttons are set up either way.
        super.onViewCreated(view, savedInstanceState);
        final EditText editTitle = ButterKnife.findById(view, R.id.edit_title);
        editTitle.setText(getExtraString(ARG_TITLE));
        ButterKnife.findById(view, R.id.button_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = editTitle.getText().toString();
                BusProvider.getInstance().post(new RecordingConfirmEvent(title));
                // Set before dismiss so the following onDismiss skips the null-title event.
                finished = true;
                dismiss();

            }
        });
        ButterKnife.findById(view, R.id.button_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancel or any other close leaves finished false; the null-title event is then posted
        // only if the activity is finishing, and otherwise no event is sent.
        if (!finished) {
            Activity activity = getActivity();
            if (activity != null && activity.isFinishing()) {
                BusProvider.getInstance().post(new RecordingConfirmEvent(null));
            }
        }
        super.onDismiss(dialog);
    }

}
