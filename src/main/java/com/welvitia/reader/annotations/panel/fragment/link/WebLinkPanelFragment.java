/*
 * Panel for attaching a web link. The user edits a title and a URL, the URL is checked against the
 * platform web-URL pattern, and both are written into the attachments controller together with the
 * EAN supplied through setCurrentEan. Fields load from the controller on update. Clearing empties
 * the two inputs and also the controller's title and URL.
 */
package com.welvitia.reader.annotations.panel.fragment.link;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.PanelController;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.panel.controller.AttachmentsController;
import com.welvitia.reader.annotations.panel.fragment.book.AbstractToolPanelFragment;
import com.welvitia.reader.annotations.tool.ToolType;

public class WebLinkPanelFragment extends AbstractToolPanelFragment {

	public static WebLinkPanelFragment newInstance() {
		return new WebLinkPanelFragment();
	}

	protected EditText title;

	protected EditText url;

	/**
	 * Copied into the controller on every write; it stays null unless setCurrentEan is called
	 * first.
	 */
	private String currentEan;

	public void setCurrentEan(String currentEan) {
		this.currentEan = currentEan;
	}

	@Override
	protected <T extends PanelController> T getController() {
		// Bound to the attachments tool, not the link tool used by the other link panels.
		return (T) PanelControllerFactory.getInstance().get(ToolType.ATTACHMENTS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_panel_link_web, null);
	}

	@Override
	protected void initController(View view, PanelController controller) {
		super.initController(view, controller);
		title = (EditText) view.findViewById(R.id.toolbox_panel_title);
		url = (EditText) view.findViewById(R.id.url);

		url.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only URL edits re-validate; the title field has no watcher.
				validate();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onStart() {
		// Set before calling super.onStart, so the base's onStart already sees the attachment
		// width.
		panelWidth = (int) getResources().getDimension(R.dimen.panel_attachment_width);
		super.onStart();
	}

	@Override
	protected void onUpdateFields() {
		super.onUpdateFields();
		AttachmentsController controller = getController();
		title.setText(controller.getTitle());
		url.setText(controller.getUrl());
	}

	@Override
	protected void updateControllerValues() {
		super.updateControllerValues();
		AttachmentsController controller = getController();
		// The entity is reset to null before the EAN, title and URL are copied in.
		controller.setEntity(null);
		controller.setEan(currentEan);
		controller.setTitle(title.getText().toString());
		controller.setUrl(url.getText().toString());
	}

	@Override
	protected void onClearFields() {
		super.onClearFields();
		AttachmentsController controller = getController();
		// Unlike the link panels, clearing also resets the controller's title and URL, to empty
		// strings rather than null.
		controller.setTitle("");
		controller.setUrl("");

		title.setText(null);
		url.setText(null);
	}

	@Override
	protected boolean onValidate() {
		// An empty URL fails quietly, with no error message on the field.
		if (TextUtils.isEmpty(url.getText())) {
			return false;
		}

		// A non-empty URL must match the WEB_URL pattern in full, or the field shows an error and
		// the check fails. For example, "not a url" fails, while "example.com" passes on to the
		// base checks.
		if (!Patterns.WEB_URL.matcher(url.getText()).matches()) {
			url.setError(getString(R.string.panel_url_error));
			return false;
		}

		// Base checks run only once the URL has passed both tests above.
		return super.onValidate();
	}
}
