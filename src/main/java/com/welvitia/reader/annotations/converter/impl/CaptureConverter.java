package com.welvitia.reader.annotations.converter.impl;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.Converter;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.model.CaptureEntity;
import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.CaptureShape;
import com.welvitia.reader.annotations.shape.Shape;

/**
 * Converts capture shapes by wrapping the capture data in a CaptureEntity and attaching it to the
 * ShapeEntity that the service's generic Shape converter builds. The reverse direction reads only
 * the capture data back into a new CaptureShape.
 */
public class CaptureConverter implements Converter<CaptureShape, ShapeEntity> {

    public CaptureConverter() {
    }

    @Override
    public ShapeEntity convertModelToEntity(ConverterService converterService, Context context, CaptureShape modelObject) {
        CaptureEntity captureEntity = new CaptureEntity();
        captureEntity.setCapture(modelObject.getCaptureEntity());

        // Passes Shape.class so the generic converter builds the common ShapeEntity fields; the
        // capture part is attached afterwards.
        ShapeEntity shape = converterService.convertModelToEntity(context, modelObject, ShapeEntity.class, Shape.class);
        shape.setCapture(captureEntity);
        return shape;
    }

    @Override
    public CaptureShape convertEntityToModel(ConverterService converterService, Context context, ShapeEntity entityObject) {
        CaptureShape shape = new CaptureShape();
        // The entity must carry a capture part; if getCapture() returns null this throws
        // NullPointerException.
        shape.setCaptureEntity(entityObject.getCapture().getCapture());
        return shape;
    }
}
