/*
 * Chain link that matches an entity whose resource field is set and returns a blank ResourceShape
 * for it; for any other entity this link returns null.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.shape;

import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.ResourceShape;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class ResourceConverter extends AbstractChainConverter {

    @Override
    protected Shape newShapeInstance() {
        return new ResourceShape();
    }

    @Override
    protected boolean check(ShapeEntity entity) {
        return entity.getResource() != null;
    }
}
