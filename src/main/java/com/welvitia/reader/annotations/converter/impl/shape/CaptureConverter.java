/*
 * Chain link chosen when a shape entity carries a capture part, tested by a null check. The empty
 * CaptureShape it returns is used by ShapeConverter only for its class.
 */
package com.welvitia.reader.annotations.converter.impl.shape;

import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.CaptureShape;
import com.welvitia.reader.annotations.shape.Shape;

/**
 * Converts ShapeEntity with capture to CaptureShape
 */
public class CaptureConverter extends AbstractChainConverter {
    @Override
    protected Shape newShapeInstance() {
        return new CaptureShape();
    }

    @Override
    protected boolean check(ShapeEntity object) {
        return object.getCapture() != null;
    }
}
