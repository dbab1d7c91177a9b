/*
 * Eraser tool with a default thickness of 86 that produces `EraseToolShape` instances. Its sample
 * is built directly as an eraser whose radius is derived from the current thickness.
 */
package com.welvitia.reader.annotations.panel.controller;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.fragment.AbstractPanelFragment;
import com.welvitia.reader.annotations.panel.fragment.RubberPanelFragment;
import com.welvitia.reader.annotations.shape.EraseToolShape;
import com.welvitia.reader.annotations.shape.Shape;

public class RubberController extends AbstractBaseController {

	@Override
	protected void init() {
		super.init();
		setThickness(86);
	}

	@Override
	protected AbstractPanelFragment newFragment() {
		return RubberPanelFragment.newInstance();
	}

	@Override
	protected Shape newShapeInstance() {
		return new EraseToolShape();
	}

	@Override
	public Shape createSample() {
		// This replaces the base `createSample`, so no `initSample` step runs for the eraser.
		EraseToolShape shape = new EraseToolShape();
		// The radius is three quarters of the thickness; for example, the default 86 gives 64.5.
		shape.setRadius(0.75f*thickness);
		return shape;
	}

	@Override
	public int getIconId() {
		return R.drawable.icon_rubber_selected;
	}

	@Override
	public int getTitleId() {
		return R.string.panel_rubber;
	}

}
