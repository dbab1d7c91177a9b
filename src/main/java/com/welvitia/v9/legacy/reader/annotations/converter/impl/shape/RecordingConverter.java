/*
 * Chain link that matches an entity whose recording field is set and returns a blank
 * RecordingShape for it; for any other entity this link returns null.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.shape;

import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.RecordingShape;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class RecordingConverter extends AbstractChainConverter {

    @Override
    protected Shape newShapeInstance() {
        return new RecordingShape();
    }

    @Override
    protected boolean check(ShapeEntity entity) {
        return entity.getRecording() != null;
    }
}
