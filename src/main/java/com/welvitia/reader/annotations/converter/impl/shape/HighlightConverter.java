/*
 * Chain link for entities whose highlight part is not null. The HighlightBezierShape it returns is
 * empty and serves ShapeConverter only as the target class.
 */
package com.welvitia.reader.annotations.converter.impl.shape;

import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.HighlightBezierShape;
import com.welvitia.reader.annotations.shape.Shape;

/**
 * Converts ShapeEntity with highlight to HighlightBezierShape
 */
public class HighlightConverter extends AbstractChainConverter {
    @Override
    protected Shape newShapeInstance() {
        return new HighlightBezierShape();
    }

    @Override
    protected boolean check(ShapeEntity object) {
        return object.getHighlight() != null;
    }
}
