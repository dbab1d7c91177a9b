/*
 * Audio recording panel that holds one `RecordingItemEntity`. `save` puts it on a `RecordingShape`
 * and `load` restores it and refreshes the view. `newFragment` and `newShapeInstance` declare
 * narrowed return types.
 */
package com.welvitia.reader.annotations.panel.controller;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.reader.annotations.panel.fragment.RecordingPanelFragment;
import com.welvitia.reader.annotations.shape.RecordingShape;
import com.welvitia.reader.annotations.shape.Shape;

public class RecordingPanelController extends AbstractController {

	private RecordingItemEntity recording;

	@Override
	protected void init() {
		super.init();
	}

	@Override
	protected RecordingPanelFragment newFragment() {
		// The fragment is built with its constructor rather than a `newInstance` factory.
		return new RecordingPanelFragment();
	}

	@Override
	protected RecordingShape newShapeInstance() {
		return new RecordingShape();
	}

	@Override
	public void save(Shape shape) {
		super.save(shape);

		RecordingShape s = (RecordingShape) castShape(shape);

		s.setRecording(getRecording());
	}

	public RecordingItemEntity getRecording() {
		return recording;
	}

	public void setRecording(RecordingItemEntity recording) {
		this.recording = recording;
		notifyDataChanged();
	}

	@Override
	public void load(Shape shape) {
		super.load(shape);

		RecordingShape s = (RecordingShape) castShape(shape);
		setRecording(s.getRecording());

		refreshView();
	}

	@Override
	public void clearContent() {
		// The field is cleared directly, without notifying, before `super.clearContent()` runs, so
		// the base clearing sees no recording.
		recording = null;
		super.clearContent();
	}

	@Override
	public int getIconId() {
		return R.drawable.icon_audio_selected;
	}

	@Override
	public int getTitleId() {
		return R.string.panel_audio;
	}

}
