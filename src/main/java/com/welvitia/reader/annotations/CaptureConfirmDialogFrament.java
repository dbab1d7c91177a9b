/*
 * A full-screen dialog that asks for a title for a new screen capture, then saves it through
 * CaptureEditorController. newInstance packs the screenshot path and the captured frame into the
 * arguments, and the save handler reads them back from there. The title field starts with the book
 * title, with the page number as a prefix, and onStart gives it focus and the keyboard. After a
 * successful save it either returns the capture id to a calling activity or just closes.
 */
package com.welvitia.reader.annotations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.custome.widget.PrefixedEditText;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.OnToolbarCheckedCallback;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.util.KeyboardUtils;

import java.io.File;

public class CaptureConfirmDialogFrament extends CaptureViewDialogFrament {
	protected static final String ARGS_FRAME = "args_frame";

	private PrefixedEditText titleEditText;

	private OnToolbarCheckedCallback mCallback;

	/**
	 * The path key is a literal that must match the one read in the save handler; the frame
	 * travels as a serialized Rect.
	 */
	public static CaptureConfirmDialogFrament newInstance(String screenPath,
			Rect frame) {
		Bundle args = new Bundle();
		args.putString("args_screen_path", screenPath);
		args.putSerializable(ARGS_FRAME, frame);

		CaptureConfirmDialogFrament fragment = new CaptureConfirmDialogFrament();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The parent's view is built and discarded; this dialog shows its own confirm layout.
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.popup_capture_confirm, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		titleEditText = ButterKnife.findById(view, R.id.popup_capture_title);
		Button saveButton = ButterKnife.findById(view, R.id.popup_capture_save);
		ImageButton cancelButton = ButterKnife.findById(view,
				R.id.popup_capture_cancel);

		// The cast needs the reader activity as host, which supplies the book and the current
		// page.
		final EPUBReaderActivity activity = (EPUBReaderActivity) getActivity();
		EPUBManager epubManager = activity.getEpubManager();

		final String bookTitle = epubManager.getEpub().getTitle();
		// The manager counts pages from zero, so page index 0 shows as 1.
		int pageNumber = epubManager.getCurrentPageNb() + 1;

		// The page number sits in the prefix, apart from the editable text, which starts as the
		// formatted book title.
		titleEditText.setPrefix(getString(R.string.capture_page_formatter,
				String.valueOf(pageNumber), ""));
		titleEditText.setText(getString(R.string.capture_title_formatter,
				bookTitle));

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = titleEditText.getText().toString();
				File file = new File(getArguments().getString("args_screen_path"));
				Rect frame = (Rect) getArguments().getSerializable(ARGS_FRAME);
				// A fresh controller loads the connected user; save returns null on any failure,
				// and in that case nothing below runs and the dialog stays open.
				CaptureItemEntity captureItemEntity = new CaptureEditorController()
						.save(activity.getEpubManager(), title, file, frame);
				if (captureItemEntity != null) {
					// opened only to take a capture: hand its id back to the caller
					Intent intent = activity.getIntent();
					if (intent.hasExtra("take_capture")) {
						Intent response = new Intent();
						response.putExtra("capture_id",
								captureItemEntity.getId());
						// The caller gets the new row's id under capture_id with RESULT_OK, and
						// the activity finishes.
						activity.setResult(Activity.RESULT_OK, response);
						activity.finish();
					} else {
						dismiss();
						// In the normal flow the dialog closes and the callback, if one is set,
						// receives null.
						if (mCallback != null) {
							mCallback.onChecked(null);
						}
					}
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The callback is stored in a field, so it must be set before the save button is pressed to be
	 * called.
	 */
	public void setupCallback(OnToolbarCheckedCallback callback) {
		mCallback = callback;
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		// getDialog returns null when the fragment is not shown as a dialog, so the layout is set
		// only when a dialog exists.
		if (dialog != null) {
			Window window = dialog.getWindow();
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}

		// The field is assigned in onViewCreated; the null check covers an onStart with no view
		// created.
		if (titleEditText != null) {
			titleEditText.requestFocus();
			KeyboardUtils.showKeyboard(titleEditText);
		}
	}
}
