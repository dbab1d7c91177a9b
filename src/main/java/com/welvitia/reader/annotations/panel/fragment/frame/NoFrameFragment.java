/*
 * Panel for a text annotation with no frame. It only inflates its layout, looks up the text-tool
 * controller and reports the NONE style, leaving the palette and other hooks to the filled-panel
 * base.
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

public class NoFrameFragment extends AbstractFrameFragment {

	public static NoFrameFragment newInstance() {
		return new NoFrameFragment();
	}

	@Override
	protected <T extends PanelController> T getController() {
		return (T) PanelControllerFactory.getInstance().get(ToolType.TEXT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_panel_no_frame, null);
	}

	@Override
	public TextFrameStyle getFrameStyle() {
		// Subclasses of AbstractFrameFragment are told apart by this value.
		return TextFrameStyle.NONE;
	}

}
