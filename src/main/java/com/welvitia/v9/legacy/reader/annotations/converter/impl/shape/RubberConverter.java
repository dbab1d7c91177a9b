/*
 * Chain link that matches an entity whose rubber field is set and returns a blank EraseToolShape
 * for it; for any other entity this link returns null.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.shape;

import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.EraseToolShape;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class RubberConverter extends AbstractChainConverter {

    @Override
    protected Shape newShapeInstance() {
        return new EraseToolShape();
    }

    @Override
    protected boolean check(ShapeEntity entity) {
        return entity.getRubber() != null;
    }
}
