/*
 * Chain link matching entities whose text part is not null. The TextShape it returns is empty and
 * serves ShapeConverter only as the target class.
 */
package com.welvitia.reader.annotations.converter.impl.shape;

import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.shape.TextShape;

/**
 * Converts ShapeEntity with text to TextShape
 */
public class TextConverter extends AbstractChainConverter {
    @Override
    protected Shape newShapeInstance() {
        return new TextShape();
    }

    @Override
    protected boolean check(ShapeEntity object) {
        return object.getText() != null;
    }
}
