/*
 * Panel for the post-in text frame. Its palette and opacity picker drive the text controller's
 * filling colour and filling opacity. When the panel sets its initial values, both widgets read
 * their defaults back from the controller, and each change is written straight to it.
 * updateControllers adds the initController hook so subclasses can bind more widgets to the same
 * controller after the base has run.
 */
package com.welvitia.reader.annotations.panel.fragment.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.PaletteHolder;
import com.welvitia.reader.annotations.panel.PanelController;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.panel.controller.TextController;
import com.welvitia.reader.annotations.shape.TextFrameStyle;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.widget.OpacityPickerView;
import com.welvitia.reader.annotations.widget.PaletteView;

public class PostInFrameFragment extends AbstractFrameFragment {

	public static PostInFrameFragment newInstance() {
		return new PostInFrameFragment();
	}

	@Override
	protected <T extends PanelController> T getController() {
		return (T) PanelControllerFactory.getInstance().get(ToolType.TEXT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_panel_post_in_frame, null);
	}

	@Override
	protected void initPalette(PaletteView palette) {
		// Replaces the inherited palette setup entirely: there is no super call, so only the SHORT
		// colour set is loaded and no title is set here.
		palette.setColors(PaletteHolder.SHORT);
	}

	/**
	 * A picked colour goes to the filling colour; the cast relies on the text-tool lookup
	 * returning a TextController.
	 */
	@Override
	protected void onPalleteColorChanged(int color) {
		((TextController) getController()).setFillingColor(color);
	}

	@Override
	protected void onSetDefaultValue(PaletteView palette) {
		palette.selectColor(((TextController) getController()).getFillingColor());
	}

	@Override
	protected void onSetDefaultValue(OpacityPickerView opacity) {
		opacity.setValue(((TextController) getController()).getFillingOpacity());
	}

	/**
	 * Each opacity change is written to the controller's filling opacity at once.
	 */
	@Override
	protected void onOpacityChanged(int value) {
		((TextController) getController()).setFillingOpacity(value);
	}

	@Override
	public TextFrameStyle getFrameStyle() {
		return TextFrameStyle.POST_IN;
	}

	@Override
	protected void updateControllers(View view) {
		super.updateControllers(view);

		// Runs after the base update; the default hook below does nothing.
		initController(view, (TextController) getController());
	}

	/**
	 * Hook for subclasses to init widgets bound to the text controller.
	 */
	protected void initController(View view, TextController controller) {
	}
}
