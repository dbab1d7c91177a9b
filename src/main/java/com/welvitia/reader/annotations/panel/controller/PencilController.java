/*
 * Freehand pencil tool that inherits all stroke-style handling from `AbstractLineStyleController`.
 * It only supplies `PencilBezierShape` as its shape, along with its panel fragment, icon and title
 * resources.
 */
package com.welvitia.reader.annotations.panel.controller;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.fragment.AbstractPanelFragment;
import com.welvitia.reader.annotations.panel.fragment.PencilPanelFragment;
import com.welvitia.reader.annotations.shape.PencilBezierShape;
import com.welvitia.reader.annotations.shape.Shape;

public class PencilController extends AbstractLineStyleController {
	
	@Override
	protected void init() {
		super.init();
	}

	@Override
	protected AbstractPanelFragment newFragment() {
		return PencilPanelFragment.newInstance();
	}

	@Override
	protected Shape newShapeInstance() {
		return new PencilBezierShape();
	}
	
	@Override
	public int getIconId() {
		return R.drawable.icon_pencil_selected;
	}

	@Override
	public int getTitleId() {
		return R.string.panel_pencil;
	}

}
