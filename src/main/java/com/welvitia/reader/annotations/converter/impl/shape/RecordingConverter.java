/*
 * Chain link chosen when the entity's recording part is set. The RecordingShape it creates is
 * empty; ShapeConverter takes only its class from it.
 */
package com.welvitia.reader.annotations.converter.impl.shape;

import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.RecordingShape;
import com.welvitia.reader.annotations.shape.Shape;

/**
 * Converts ShapeEntity with recording to RecordingShape
 */
public class RecordingConverter extends AbstractChainConverter {
    @Override
    protected Shape newShapeInstance() {
        return new RecordingShape();
    }

    @Override
    protected boolean check(ShapeEntity object) {
        return object.getRecording() != null;
    }
}
