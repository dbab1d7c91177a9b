/*
 * Converts a recording shape to a ShapeEntity with a nested RecordingEntity and back. Writing
 * stores the recording object as is. Reading reloads the recording by its id through the recording
 * data manager from CoreDataManager, so the model gets what that manager returns.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl;

import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.Converter;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.model.RecordingEntity;
import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.RecordingShape;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class RecordingConverter implements Converter<RecordingShape, ShapeEntity> {

    @Override
    public ShapeEntity convertModelToEntity(ConverterService converterService, Context context, RecordingShape recordingShape) {
        // The common fields are filled first, by converting the model as a plain Shape.
        ShapeEntity shapeEntity = converterService.convertModelToEntity(context, recordingShape, ShapeEntity.class, Shape.class);
        RecordingEntity recordingEntity = new RecordingEntity();
        // The recording object is attached as is, not converted.
        recordingEntity.setRecording(recordingShape.getRecording());
        shapeEntity.setRecording(recordingEntity);
        return shapeEntity;
    }

    @Override
    public RecordingShape convertEntityToModel(ConverterService converterService, Context context, ShapeEntity shapeEntity) {
        RecordingShape recordingShape = new RecordingShape();
        // The shape entity must carry a recording sub-entity.
        RecordingEntity recording = shapeEntity.getRecording();
        if (recording.getRecording() != null) {
            // Fetches the recording by id from the recording data manager instead of using the
            // object stored in the entity.
            recordingShape.setRecording(CoreDataManager.getInstance().getRecordingDataManager().read(recording.getRecording().getId()));
        } else {
            // The recording is null on this branch, so the model's recording is set to null.
            recordingShape.setRecording(recording.getRecording());
        }
        return recordingShape;
    }

}
