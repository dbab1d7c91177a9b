/*
 * Panel controller for capture annotations: it holds one `CaptureItemEntity`, puts it on a
 * `CaptureShape` in `save`, and takes it back in `load`. `getEan` prefers the capture's ean and
 * falls back to the base controller's value when no capture is set.
 */
package com.welvitia.reader.annotations.panel.controller;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.panel.fragment.AbstractPanelFragment;
import com.welvitia.reader.annotations.panel.fragment.CapturePanelFragment;
import com.welvitia.reader.annotations.shape.CaptureShape;
import com.welvitia.reader.annotations.shape.Shape;

public class CaptureController extends AbstractController {
	
	/**
	 * This may be null, which is the case where `getEan` defers to the superclass.
	 */
	protected CaptureItemEntity captureEntity;

	@Override
	protected AbstractPanelFragment newFragment() {
		return CapturePanelFragment.newInstance();
	}
	
	@Override
	protected void init() {
		super.init();
	}
	
	@Override
	public String getEan() {
		if (captureEntity != null) {
			return captureEntity.getEpubEan();
		} else {
			return super.getEan();
		}
	}
	
	@Override
	protected Shape newShapeInstance() {
		return new CaptureShape();
	}

	@Override
	public void save(Shape shape) {
		super.save(shape);
		
		// The cast expects the shape produced by `newShapeInstance`, which is always a
		// `CaptureShape`.
		CaptureShape s = (CaptureShape) castShape(shape);
		
		s.setCaptureEntity(getCaptureEntity());
	}

	public CaptureItemEntity getCaptureEntity() {
		return captureEntity;
	}

	public void setCaptureEntity(CaptureItemEntity captureEntity) {
		this.captureEntity = captureEntity;
		notifyDataChanged();
	}

	@Override
	public void load(Shape shape) {
		super.load(shape);
		
		CaptureShape s = (CaptureShape) castShape(shape);
		// The setter notifies listeners, and then the view is refreshed once.
		setCaptureEntity(s.getCaptureEntity());
		
		refreshView();
	}

	@Override
	public int getIconId() {
		return R.drawable.icon_toolbar_capture_selected;
	}

	@Override
	public int getTitleId() {
		return R.string.panel_capture;
	}

}
