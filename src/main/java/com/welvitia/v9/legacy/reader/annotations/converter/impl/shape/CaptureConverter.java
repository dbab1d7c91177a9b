/*
 * Chain link that matches an entity whose capture field is set and returns a blank CaptureShape
 * for it; for any other entity this link returns null.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.shape;

import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.CaptureShape;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class CaptureConverter extends AbstractChainConverter {

    @Override
    protected Shape newShapeInstance() {
        return new CaptureShape();
    }

    @Override
    protected boolean check(ShapeEntity entity) {
        return entity.getCapture() != null;
    }
}
