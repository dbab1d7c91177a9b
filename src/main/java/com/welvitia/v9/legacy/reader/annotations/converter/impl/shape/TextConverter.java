/*
 * Chain link that matches an entity whose text field is set and returns a blank TextShape for it;
 * for any other entity this link returns null.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.shape;

import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;
import com.welvitia.v9.legacy.reader.annotations.shape.TextShape;

public class TextConverter extends AbstractChainConverter {

    @Override
    protected Shape newShapeInstance() {
        return new TextShape();
    }

    @Override
    protected boolean check(ShapeEntity entity) {
        return entity.getText() != null;
    }
}
