/*
 * Converts a recording shape to a ShapeEntity and back. The shared Shape fields come from the
 * converter service, and the recording itself travels inside a RecordingEntity attached to the
 * shape entity. On the way back only the recording is restored, and it is reloaded by id from the
 * core data manager instead of keeping the stored object.
 */
package com.welvitia.reader.annotations.converter.impl;

import com.welvitia.documents.CoreDataManager;
import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.Converter;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.model.RecordingEntity;
import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.RecordingShape;
import com.welvitia.reader.annotations.shape.Shape;

public class RecordingConverter implements Converter<RecordingShape, ShapeEntity> {

	@Override
	public ShapeEntity convertModelToEntity(ConverterService converterService, Context context, RecordingShape shape) {
		// Converting the shape as its Shape base type yields the shape entity with the common
		// fields filled, so this method only has to attach the recording part.
		ShapeEntity entity = converterService.convertModelToEntity(context, shape, ShapeEntity.class, Shape.class);
		RecordingEntity recordingEntity = new RecordingEntity();
		recordingEntity.setRecording(shape.getRecording());
		entity.setRecording(recordingEntity);
		return entity;
	}

	@Override
	public RecordingShape convertEntityToModel(ConverterService converterService, Context context, ShapeEntity entity) {
		RecordingShape shape = new RecordingShape();
		RecordingEntity recordingEntity = entity.getRecording();
		// entity.getRecording() must be non-null here. A stored recording is replaced by a fresh
		// read of the same id, while a missing recording stays null.
		if(recordingEntity.getRecording()!=null) {
			shape.setRecording(CoreDataManager.getInstance().getRecordingDataManager().read(recordingEntity.getRecording().getId()));
		} else {
			shape.setRecording(recordingEntity.getRecording());
		}
		return shape;
	}
}
