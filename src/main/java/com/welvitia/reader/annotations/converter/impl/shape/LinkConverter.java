/*
 * Chain link for entities with a link part set. It yields an empty LinkShape; ShapeConverter fills
 * a new instance of that class from the entity.
 */
package com.welvitia.reader.annotations.converter.impl.shape;

import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.LinkShape;
import com.welvitia.reader.annotations.shape.Shape;

/**
 * Converts ShapeEntity with link to LinkShape
 */
public class LinkConverter extends AbstractChainConverter {
    @Override
    protected Shape newShapeInstance() {
        return new LinkShape();
    }

    @Override
    protected boolean check(ShapeEntity object) {
        return object.getLink() != null;
    }
}
