/*
 * Panel for the speech-bubble text frame. It inflates its own layout, binds to the text-tool
 * controller, and retitles the inherited palette as the border-colour picker. BorderFrameFragment
 * extends it and keeps that palette setup.
 */
package com.welvitia.reader.annotations.panel.fragment.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.PanelController;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.shape.TextFrameStyle;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.widget.PaletteView;

public class BubbleFrameFragment extends AbstractFrameFragment {

	public static BubbleFrameFragment newInstance() {
		return new BubbleFrameFragment();
	}

	@Override
	protected <T extends PanelController> T getController() {
		return (T) PanelControllerFactory.getInstance().get(ToolType.TEXT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_panel_bubble_frame, null);
	}

	@Override
	protected void initPalette(PaletteView palette) {
		// Runs the inherited palette setup first and only changes the title afterwards, so
		// whatever the base installs stays in place.
		super.initPalette(palette);
		palette.setTitle(R.string.panel_text_border_color);
	}

	@Override
	public TextFrameStyle getFrameStyle() {
		return TextFrameStyle.BUBBLE;
	}
}
