/*
 * Chain link for entities carrying a resource part, found by a null test. It returns an empty
 * ResourceShape, used by ShapeConverter only for its class.
 */
package com.welvitia.reader.annotations.converter.impl.shape;

import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.ResourceShape;
import com.welvitia.reader.annotations.shape.Shape;

/**
 * Converts ShapeEntity with resource to ResourceShape
 */
public class ResourceConverter extends AbstractChainConverter {
    @Override
    protected Shape newShapeInstance() {
        return new ResourceShape();
    }

    @Override
    protected boolean check(ShapeEntity object) {
        return object.getResource() != null;
    }
}
