/*
 * Adds a form style to the filled-shape settings of `AbstractFilledController`. `init` defaults
 * the style to CURCLE, `save` writes the style into a `FormShape`, and `load` reads it back before
 * refreshing the view.
 */
package com.welvitia.reader.annotations.panel.controller;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.fragment.AbstractPanelFragment;
import com.welvitia.reader.annotations.panel.fragment.FormPanelFragment;
import com.welvitia.reader.annotations.shape.FormStyle;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.shape.form.FormShape;

public class FormController extends AbstractFilledController {
	
	protected FormStyle formStyle;

	@Override
	protected void init() {
		super.init();
		// The default is set after `super.init()`, so the base defaults are already in place.
		setFormStyle(FormStyle.CURCLE);
	}

	@Override
	public void load(Shape shape) {
		super.load(shape);
		// The style is restored after the base fields, and then the view is refreshed once.
		setFormStyle(((FormShape) castShape(shape)).getFormStyle());
		refreshView();
	}

	@Override
	public void save(Shape shape) {
		super.save(shape);
		((FormShape) castShape(shape)).setFormStyle(getFormStyle());
	}

	public FormStyle getFormStyle() {
		return formStyle;
	}

	public void setFormStyle(FormStyle formStyle) {
		this.formStyle = formStyle;
		notifyDataChanged();
	}

	@Override
	protected AbstractPanelFragment newFragment() {
		return FormPanelFragment.newInstance();
	}

	@Override
	protected Shape newShapeInstance() {
		return new FormShape();
	}

	/**
	 * This override does not call `super.initSample`, so no base sample setup is applied to the
	 * form sample.
	 */
	@Override
	protected void initSample(Shape shape) {
		FormShape s = (FormShape) castShape(shape);
	}

	@Override
	public int getIconId() {
		return R.drawable.icon_form_selected;
	}

	@Override
	public int getTitleId() {
		return R.string.panel_form;
	}

}
