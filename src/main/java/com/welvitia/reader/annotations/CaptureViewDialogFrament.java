/*
 * Shows a captured screen image full screen in a dialog, with an optional title, a close button
 * and a share button. newInstance stores the arguments and, when a non-negative item id is given,
 * loads the matching capture entity through CaptureEditorController. onViewCreated wires the
 * buttons and decodes the image file named by ARGS_SCREEN_PATH, and onStart stretches the window
 * and chains any dismiss listener. setOnDismissListener has effect only if it is called before
 * onStart, because onStart is where the listener is read and installed.
 */
package com.welvitia.reader.annotations;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralavio.database.HelperFactory;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.ResourceSharedController;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;

import java.util.List;

public class CaptureViewDialogFrament extends NoTitleDialogFrament {
  public final static String ARGS_SCREEN_TITLE = "args_screen_title";
  public final static String ARGS_SCREEN_PATH = "args_screen_path";
  /**
   * Argument key for the capture entity id. When it is missing or negative, no entity is loaded
   * and the share button passes no entity.
   */
  public final static String ARGS_ITEM_ID = "capture_item_id";


  /**
   * Set only in newInstance, not from arguments or saved state. It stays null when no valid id was
   * given.
   */
  private CaptureItemEntity captureEntity;
  private ResourceSharedController resourceSharedController = null;
  /**
   * Read once in onStart and wrapped around the dialog's own dismiss handling.
   */
  protected DialogInterface.OnDismissListener onDismissListener;

  public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
    this.onDismissListener = onDismissListener;
  }

  public static CaptureViewDialogFrament newInstance(Bundle arguments) {
    CaptureViewDialogFrament captureViewDialogFrament;
    captureViewDialogFrament = new CaptureViewDialogFrament();
    captureViewDialogFrament.setArguments(arguments);
    captureViewDialogFrament.setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen);
    // The default of -1 keeps captureEntity null when the key is absent, and an id of 0 still
    // counts as valid.
    int captureItemid = arguments.getInt(ARGS_ITEM_ID, -1);
    if (captureItemid >= 0) {
      CaptureEditorController captureEditorController = new CaptureEditorController();
      captureViewDialogFrament.captureEntity = captureEditorController.query(captureItemid);
    }
    return captureViewDialogFrament;
  }

  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.popup_capture_view, null);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ImageButton CloseButton = ButterKnife.findById(view, R.id.tb_capture_close);
    if (CloseButton != null) {
      CloseButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          CaptureViewDialogFrament.this.dismiss();
        }
      });
    }
    // Created here, before the share listener is attached, because that listener uses it.
    resourceSharedController = new ResourceSharedController(getActivity());
    ImageButton Share = ButterKnife.findById(view, R.id.tb_capture_share);
    if (Share != null) {
      Share.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // The capture shown is what is shared, as the resource viewer hands it.
          if (captureEntity != null) {
            resourceSharedController.setResourceFileShared(
                HelperFactory.getHelper().getConnectionDAO().getConnectedUserId(), captureEntity);
          }
          // The share popup opens even when no entity was loaded, so it then shows whatever the
          // controller already holds.
          resourceSharedController.openShareResourcePopup();
        }
      });
    }
    ImageView captureImage = (ImageView) ButterKnife.findById(view, R.id.popup_capture_image);
    // The title is optional, and without it the title view keeps its layout text.
    String title = this.getArguments().getString(CaptureViewDialogFrament.ARGS_SCREEN_TITLE);
    if (title != null) {
      ((TextView) view.findViewById(R.id.popup_capture_title)).setText(title);
    }
    // BitmapFactory.decodeFile returns null when the path is missing or cannot be decoded, which
    // leaves the image view empty.
    captureImage.setImageBitmap(BitmapFactory.decodeFile(getArguments().getString(CaptureViewDialogFrament.ARGS_SCREEN_PATH)));
  }
  
  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      // MATCH_PARENT on both axes overrides the dialog window's default wrap size, which gives the
      // full-screen look.
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                   WindowManager.LayoutParams.MATCH_PARENT);
      if (onDismissListener != null) {
        // Setting a listener on the dialog replaces the fragment's own dismiss handling, so the
        // wrapper calls onDismiss on the fragment first and then the caller's listener.
        final DialogInterface.OnDismissListener listener = onDismissListener;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface d) {
            CaptureViewDialogFrament.this.onDismiss(d);
            listener.onDismiss(d);
          }
        });
      }
    }
  }
  
  /**
   * Appends the string to the image list and to the text, followed by two newlines. For example,
   * "a.png" with text "x" gives "xa.png\n\n". A null string returns both inputs unchanged, and the
   * given list is changed in place.
   */
  private Pair<String,List<String>> prepareShareContent(String mArguments, String shareText, List<String> images) {
    if (mArguments != null) {
      images.add(mArguments);
      shareText += mArguments + "\n\n";            
    } 
    return new Pair<String, List<String>>(shareText, images);
  }

}
