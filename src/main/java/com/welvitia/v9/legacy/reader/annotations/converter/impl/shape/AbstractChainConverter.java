/*
 * Turns a shape entity into a blank shape of one kind when the entity passes the subclass's check,
 * and into null when it does not; subclasses supply only that check and the blank instance.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.shape;

import com.welvitia.v9.legacy.reader.annotations.converter.ChainConverter;
import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public abstract class AbstractChainConverter extends ChainConverter<Shape, ShapeEntity> {

    @Override
    protected Shape convertObject(ShapeEntity entity) {
        if (check(entity)) {
            return newShapeInstance();
        } else {
            return null;
        }
    }

    protected abstract boolean check(ShapeEntity entity);

    protected abstract Shape newShapeInstance();
}
