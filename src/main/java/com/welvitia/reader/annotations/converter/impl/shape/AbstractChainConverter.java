package com.welvitia.reader.annotations.converter.impl.shape;

import com.welvitia.reader.annotations.converter.ChainConverter;
import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.Shape;

/**
 * Abstract implementation for all chain's shape converters
 */
abstract public class AbstractChainConverter extends ChainConverter<Shape, ShapeEntity> {

    /**
     * @return instance of Shape class from converters implementation
     */
    protected abstract Shape newShapeInstance();

    /**
     * @param object shape entity to test
     * @return true if converters implementation can convert object from ShapeEntity to Shape
     */
    protected abstract boolean check(ShapeEntity object);

    /**
     * Returns a new, empty shape of this converter's type when check accepts the entity, and null
     * otherwise; no entity data is copied into it here.
     */
    @Override
    protected Shape convertObject(ShapeEntity object) {
        if(check(object)){
            Shape shape = newShapeInstance();
            return shape;
        }
        return null;
    }

}
