/*
 * Converts a capture shape to the shared ShapeEntity and back, keeping the capture data in a
 * nested CaptureEntity. On the way out, the common shape fields come from the service converting
 * the same object as a plain Shape.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.Converter;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.model.CaptureEntity;
import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.CaptureShape;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class CaptureConverter implements Converter<CaptureShape, ShapeEntity> {

    @Override
    public ShapeEntity convertModelToEntity(ConverterService converterService, Context context, CaptureShape captureShape) {
        CaptureEntity captureEntity = new CaptureEntity();
        // The capture object is attached as is, not converted.
        captureEntity.setCapture(captureShape.getCaptureEntity());

        // Converting the model as Shape fills the common ShapeEntity fields. The capture
        // sub-entity is attached afterwards.
        ShapeEntity shapeEntity = converterService.convertModelToEntity(context, captureShape, ShapeEntity.class, Shape.class);
        shapeEntity.setCapture(captureEntity);
        return shapeEntity;
    }

    @Override
    public CaptureShape convertEntityToModel(ConverterService converterService, Context context, ShapeEntity shapeEntity) {
        CaptureShape captureShape = new CaptureShape();
        // Only the capture is read back here. The shape entity must carry a capture sub-entity.
        captureShape.setCaptureEntity(shapeEntity.getCapture().getCapture());
        return captureShape;
    }

}
