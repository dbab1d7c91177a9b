/*
 * Chain link that matches an entity whose link field is set and returns a blank LinkShape for it;
 * for any other entity this link returns null.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.shape;

import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.LinkShape;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class LinkConverter extends AbstractChainConverter {

    @Override
    protected Shape newShapeInstance() {
        return new LinkShape();
    }

    @Override
    protected boolean check(ShapeEntity entity) {
        return entity.getLink() != null;
    }
}
