/*
 * Resource panel that holds one `ResourceItemEntity` and shares `AttachmentFragment` with the
 * attachment panels. `save` passes the entity to a `ResourceShape`, and `load` takes it back and
 * refreshes the view.
 */
package com.welvitia.reader.annotations.panel.controller;

import com.welvitia.documents.resources.ResourceItemEntity;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.fragment.AbstractPanelFragment;
import com.welvitia.reader.annotations.panel.fragment.AttachmentFragment;
import com.welvitia.reader.annotations.shape.ResourceShape;
import com.welvitia.reader.annotations.shape.Shape;

public class ResourcesPanelController extends AbstractController {
	
	protected ResourceItemEntity entity;


	@Override
	protected AbstractPanelFragment newFragment() {
		return AttachmentFragment.newInstance();
	}
	
	@Override
	protected ResourceShape newShapeInstance() {
		return new ResourceShape();
	}

	@Override
	public void save(Shape shape) {
		super.save(shape);

		ResourceShape s = (ResourceShape) castShape(shape);

		// The shape receives the controller's current entity, which may be null.
		s.setEntity(getEntity());
	}

	public ResourceItemEntity getEntity() {
		return entity;
	}

	public void setEntity(ResourceItemEntity resource) {
		this.entity = resource;
		notifyDataChanged();
	}

	@Override
	public void load(Shape shape) {
		super.load(shape);

		ResourceShape s = (ResourceShape) castShape(shape);
		setEntity(s.getEntity());

		refreshView();
	}

	@Override
	public void load(final Shape shape, boolean notify) {
		super.load(shape, notify);
	}

	@Override
	public int getIconId() {
		return R.drawable.icon_comparator_selected;
	}

	@Override
	public int getTitleId() {
		return R.string.panel_resources;
	}
}
