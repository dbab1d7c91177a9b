/*
 * Full-screen dialog that shows one capture image with its title, a close button and a share
 * button. Callers build it through newInstance with a Bundle. The path and title arguments decide
 * what is displayed, while a non-negative item id also loads the CaptureItemEntity on the calling
 * thread. onViewCreated wires the buttons and decodes the image file directly. onStart stretches
 * the window and, when a listener was set beforehand, chains it after the fragment's own
 * onDismiss.
 */
package com.welvitia.v9.legacy.reader.annotations;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.reader.ResourceSharedController;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;

import java.util.List;

public class CaptureViewDialogFrament extends NoTitleDialogFrament {

    public static final String ARGS_ITEM_ID     = "capture_item_id";
    public static final String ARGS_SCREEN_PATH = "args_screen_path";
    public static final String ARGS_SCREEN_TITLE = "args_screen_title";

    /**
     * Created in onViewCreated from the hosting activity, so it exists only once the view is
     * built; the share button relies on it.
     */
    private ResourceSharedController resourceSharedController = null;

    /**
     * Set only in newInstance and not kept in the arguments, so a fragment recreated by the
     * framework through the empty constructor has it null.
     */
    private CaptureItemEntity captureEntity;

    protected DialogInterface.OnDismissListener onDismissListener;

    public CaptureViewDialogFrament() {
        super();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public static CaptureViewDialogFrament newInstance(Bundle args) {
        CaptureViewDialogFrament f = new CaptureViewDialogFrament();
        f.setArguments(args);
        f.setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen);
        // A missing key yields -1 and skips the lookup, while id 0 is still queried.
        int itemId = args.getInt(ARGS_ITEM_ID, -1);
        if (itemId >= 0) {
            f.captureEntity = new CaptureEditorController().query(itemId);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the full-screen size is applied to the window in onStart
        // instead.
        return inflater.inflate(R.layout.popup_capture_view, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageButton back = (ImageButton) ButterKnife.findById(view, R.id.tb_capture_close);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        resourceSharedController = new ResourceSharedController(getActivity());

        // The share button opens the shared-resource popup from the controller above; the call
        // receives nothing about this capture.
        ImageButton previous = (ImageButton) ButterKnife.findById(view, R.id.tb_capture_share);
        if (previous != null) {
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resourceSharedController.openShareResourcePopup();
                }
            });
        }

        ImageView image = (ImageView) ButterKnife.findById(view, R.id.popup_capture_image);
        String title = getArguments().getString(ARGS_SCREEN_TITLE);
        if (title != null) {
            // The title view is touched only when a title argument exists, so otherwise its layout
            // text stays.
            TextView tv = (TextView) view.findViewById(R.id.popup_capture_title);
            tv.setText(title);
        }

        String imagePath = getArguments().getString(ARGS_SCREEN_PATH);

        // Decoded at full size on the main thread; an unreadable file gives a null bitmap and an
        // empty image view.
        image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Sized here because the dialog window exists only once the dialog has been created.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (onDismissListener != null) {
                // Captured in a final local, so changing onDismissListener after onStart affects
                // this dialog only at the next onStart.
                final DialogInterface.OnDismissListener listener = onDismissListener;
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // Replacing the dialog's dismiss listener would bypass DialogFragment's
                        // own onDismiss handling, so it is called first and the caller's listener
                        // after it.
                        CaptureViewDialogFrament.this.onDismiss(d);
                        listener.onDismiss(d);
                    }
                });
            }
        }
    }

    /**
     * With a label, it is appended to the passed list, which is changed in place, and to the
     * message followed by a blank line, e.g. "Hi" and "L" give "HiL\n\n". A null label returns
     * both inputs unchanged.
     */
    private Pair<String, List<String>> prepareShareContent(String facebookImagesLabel, String message, List<String> imagesPath) {
        if (facebookImagesLabel != null) {
            imagesPath.add(facebookImagesLabel);
            message += facebookImagesLabel + "\n\n";
        }
        return new Pair<>(message, imagesPath);
    }

}
