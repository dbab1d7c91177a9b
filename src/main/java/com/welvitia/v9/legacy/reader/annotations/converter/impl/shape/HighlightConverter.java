/*
 * Chain link that matches an entity whose highlight field is set and returns a blank
 * HighlightBezierShape for it; for any other entity this link returns null.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.shape;

import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.HighlightBezierShape;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class HighlightConverter extends AbstractChainConverter {

    @Override
    protected Shape newShapeInstance() {
        return new HighlightBezierShape();
    }

    @Override
    protected boolean check(ShapeEntity entity) {
        return entity.getHighlight() != null;
    }
}
