/*
 * Chain link that matches an entity whose pencil field is set and returns a blank
 * PencilBezierShape for it; for any other entity this link returns null.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.shape;

import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.PencilBezierShape;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class PencilConverter extends AbstractChainConverter {

    @Override
    protected Shape newShapeInstance() {
        return new PencilBezierShape();
    }

    @Override
    protected boolean check(ShapeEntity entity) {
        return entity.getPencil() != null;
    }
}
