/*
 * Chain link for entities whose rubber part is not null. The EraseToolShape returned is empty;
 * ShapeConverter uses its class to convert the entity.
 */
package com.welvitia.reader.annotations.converter.impl.shape;

import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.EraseToolShape;
import com.welvitia.reader.annotations.shape.Shape;

/**
 * Converts ShapeEntity with rubber to EraseToolShape
 */
public class RubberConverter extends AbstractChainConverter {
    @Override
    protected Shape newShapeInstance() {
        return new EraseToolShape();
    }

    @Override
    protected boolean check(ShapeEntity object) {
        return object.getRubber() != null;
    }
}
