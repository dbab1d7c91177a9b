/*
 * Chain link matching entities whose pencil part is not null. The PencilBezierShape returned is
 * empty and only its class drives ShapeConverter's conversion.
 */
package com.welvitia.reader.annotations.converter.impl.shape;

import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.PencilBezierShape;
import com.welvitia.reader.annotations.shape.Shape;

/**
 * Converts ShapeEntity with pencil to PencilBezierShape
 */
public class PencilConverter extends AbstractChainConverter {
    @Override
    protected Shape newShapeInstance() {
        return new PencilBezierShape();
    }

    @Override
    protected boolean check(ShapeEntity object) {
        return object.getPencil() != null;
    }
}
