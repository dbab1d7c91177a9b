/*
 * Chain link that matches an entity by a non-null line part. It returns an empty LineBezierShape,
 * whose class ShapeConverter uses for the full conversion.
 */
package com.welvitia.reader.annotations.converter.impl.shape;

import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.LineBezierShape;
import com.welvitia.reader.annotations.shape.Shape;

/**
 * Converts ShapeEntity with line to LineBezierShape
 */
public class LineConverter extends AbstractChainConverter {
    @Override
    protected Shape newShapeInstance() {
        return new LineBezierShape();
    }

    @Override
    protected boolean check(ShapeEntity object) {
        return object.getLine() != null;
    }
}
