/*
 * Panel for the bordered text frame. It inherits the bubble-frame panel's behaviour, including its
 * relabelled palette, and changes four things: its own layout, a border title on the tool-style
 * widget, the bounds given to the thickness picker, and the BORDER style it reports.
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
import com.welvitia.reader.annotations.widget.ThicknessPickerView;
import com.welvitia.reader.annotations.widget.ToolStyleView;

public class BorderFrameFragment extends BubbleFrameFragment {

	public static BorderFrameFragment newInstance() {
		return new BorderFrameFragment();
	}

	@Override
	protected <T extends PanelController> T getController() {
		// Looks up the controller registered for the text tool, which is the same lookup the other
		// frame panels make.
		return (T) PanelControllerFactory.getInstance().get(ToolType.TEXT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means no layout params from the container are applied to
		// the root view.
		return inflater.inflate(R.layout.fragment_panel_border_frame, null);
	}

	@Override
	protected void initToolStyle(ToolStyleView toolStyle) {
		toolStyle.setTitle(R.string.panel_text_border);
	}

	@Override
	protected void initThickness(ThicknessPickerView thickness) {
		// Bounds passed to the thickness picker; BubbleFrameFragment does not override this hook,
		// so only this subclass sets them.
		thickness.init(2, 20);
	}

	@Override
	public TextFrameStyle getFrameStyle() {
		return TextFrameStyle.BORDER;
	}
}
