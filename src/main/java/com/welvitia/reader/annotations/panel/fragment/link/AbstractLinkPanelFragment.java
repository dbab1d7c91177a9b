/*
 * Base for link panels built on the plain tool panel rather than the book picker. It adds a title
 * field bound to the link-tool controller, with the same handling as
 * AbstractLinkBookPanelFragment: load on update, write back on updateControllerValues, empty on
 * clear, each after the base.
 */
package com.welvitia.reader.annotations.panel.fragment.link;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.PanelController;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.panel.controller.LinkController;
import com.welvitia.reader.annotations.panel.fragment.book.AbstractToolPanelFragment;
import com.welvitia.reader.annotations.tool.ToolType;

public abstract class AbstractLinkPanelFragment extends AbstractToolPanelFragment {

	protected TextView title;

	@Override
	protected <T extends PanelController> T getController() {
		return (T) PanelControllerFactory.getInstance().get(ToolType.LINK);
	}

	@Override
	protected boolean onValidate() {
		// Adds no check of its own; subclasses extend validation from here.
		return super.onValidate();
	}

	@Override
	protected void initController(View view) {
		super.initController(view);
		title = (TextView) view.findViewById(R.id.toolbox_panel_title);
		title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit to the title re-runs validation.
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
	protected void onUpdateFields() {
		super.onUpdateFields();

		LinkController controller = getController();
		title.setText(controller.getTitle());
	}

	@Override
	protected void updateControllerValues() {
		super.updateControllerValues();

		LinkController controller = getController();
		// Copies the field text into the controller after the base values have been written.
		controller.setTitle(title.getText().toString());
	}

	@Override
	protected void onClearFields() {
		super.onClearFields();
		// Only the view is emptied; the controller's title is left as it is here.
		title.setText(null);
	}
}
