/*
 * Highlighter tool settings. `init` sets a palette colour, thickness 48 and opacity 90. Drawn
 * shapes are `HighlightBezierShape`, and the panel's sample is a `SampleHighlightBezierShape`
 * built from two quadratic curves.
 */
package com.welvitia.reader.annotations.panel.controller;

import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.QuadBezierCurve;
import com.welvitia.reader.annotations.panel.fragment.AbstractPanelFragment;
import com.welvitia.reader.annotations.panel.fragment.HighlightPanelFragment;
import com.welvitia.reader.annotations.shape.BezierShape;
import com.welvitia.reader.annotations.shape.HighlightBezierShape;
import com.welvitia.reader.annotations.shape.SampleHighlightBezierShape;
import com.welvitia.reader.annotations.shape.Shape;

public class HighlightController extends AbstractBaseController {
	
	@Override
	protected void init() {
		super.init();
		// The colour is read from resources through the application context.
		setColor(Application.getContext().getResources().getColor(R.color.palette_21));
		setThickness(48);
		setOpacity(90);
	}

	@Override
	protected AbstractPanelFragment newFragment() {
		return HighlightPanelFragment.newInstance();
	}

	@Override
	protected Shape newShapeInstance() {
		return new HighlightBezierShape();
	}

	@Override
	protected Shape newSampleShapeInstance() {
		return new SampleHighlightBezierShape();
	}

	@Override
	protected void initSample(Shape shape) {
		super.initSample(shape);

		// The sample runs from x=-100 to x=100 with small y offsets. The two curves share pC at
		// (-20, 0), so they form one continuous stroke.
		BezierShape s = (BezierShape) castShape(shape);

		Point pA = new Point(-100.0f,  5.0f);
		Point pB = new Point( -50.0f,  1.0f);
		Point pC = new Point( -20.0f,  0.0f);
		Point pD = new Point(  50.0f, -1.0f);
		Point pE = new Point( 100.0f, -5.0f);

		QuadBezierCurve pCB = new QuadBezierCurve(pA, pB, pC);
		s.add(pCB);
		QuadBezierCurve pCB2 = new QuadBezierCurve(pC, pD, pE);
		s.add(pCB2);
	}

	@Override
	public int getIconId() {
		return R.drawable.icon_highlighter_selected;
	}

	@Override
	public int getTitleId() {
		return R.string.panel_highlight;
	}

}
