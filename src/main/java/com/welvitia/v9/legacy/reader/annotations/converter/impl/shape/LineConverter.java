/*
 * Chain link that matches an entity whose line field is set and returns a blank LineBezierShape
 * for it; for any other entity this link returns null.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.shape;

import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.LineBezierShape;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class LineConverter extends AbstractChainConverter {

    @Override
    protected Shape newShapeInstance() {
        return new LineBezierShape();
    }

    @Override
    protected boolean check(ShapeEntity entity) {
        return entity.getLine() != null;
    }
}
