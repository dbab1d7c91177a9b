/*
 * Line tool that adds a line form and an arrow style to the inherited line-style settings,
 * defaulting to LINE with no arrow. `save` and `load` copy both values after the base fields.
 * `initSample` draws a straight segment for the LINE form and uses the base sample for any other
 * form.
 */
package com.welvitia.reader.annotations.panel.controller;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Segment;
import com.welvitia.reader.annotations.panel.fragment.AbstractPanelFragment;
import com.welvitia.reader.annotations.panel.fragment.LinePanelFragment;
import com.welvitia.reader.annotations.shape.LineArrow;
import com.welvitia.reader.annotations.shape.LineBezierShape;
import com.welvitia.reader.annotations.shape.LineForm;
import com.welvitia.reader.annotations.shape.Shape;

public class LineController extends AbstractLineStyleController {

	/**
	 * Both fields are set in `init` and restored in `load`, and `save` writes both to the shape.
	 */
	protected LineForm	lineForm;
	protected LineArrow	lineArrow;

	@Override
	protected void init() {
		super.init();

		setLineForm(LineForm.LINE);
		setLineArrow(LineArrow.NONE);
	}

	@Override
	public void save(Shape shape) {
		super.save(shape);
		LineBezierShape s = (LineBezierShape) castShape(shape);
		s.setLineForm(lineForm);
		s.setLineArrow(lineArrow);
	}

	@Override
	protected void initSample(Shape shape) {
		LineBezierShape s = (LineBezierShape) castShape(shape);

		// This branches on the form already on the sample shape, not on the controller's
		// `lineForm` field.
		if (s.getLineForm() == LineForm.LINE) {
			// The sample is a diagonal from (-100, 50) to (100, -50), 200 units wide and 100 tall.
			Point pA = new Point(-100.0f,  50.0f);
			Point pB = new Point( 100.0f, -50.0f);
			Segment segment = new Segment(pA, pB);
			s.add(segment);
		} else {
			// Forms other than LINE fall back to the base sample.
			super.initSample(s);
		}
	}

	@Override
	public void load(Shape shape) {
		super.load(shape);
		// Each setter notifies, and then a single `refreshView` follows.
		LineBezierShape s = (LineBezierShape) castShape(shape);
		setLineForm(s.getLineForm());
		setLineArrow(s.getLineArrow());
		refreshView();
	}

	public LineForm getLineForm() {
		return lineForm;
	}

	public void setLineForm(LineForm lineForm) {
		this.lineForm = lineForm;
		notifyDataChanged();
	}

	public LineArrow getLineArrow() {
		return lineArrow;
	}

	public void setLineArrow(LineArrow lineArrow) {
		this.lineArrow = lineArrow;
		notifyDataChanged();
	}

	@Override
	protected AbstractPanelFragment newFragment() {
		return LinePanelFragment.newInstance();
	}

	@Override
	protected Shape newShapeInstance() {
		return new LineBezierShape();
	}

	@Override
	public int getIconId() {
		return R.drawable.icon_arrow_selected;
	}

	@Override
	public int getTitleId() {
		return R.string.panel_line;
	}

}
