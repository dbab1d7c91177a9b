/*
 * Chain link that matches an entity whose form field is set and returns a blank FormShape for it;
 * for any other entity this link returns null.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.shape;

import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;
import com.welvitia.v9.legacy.reader.annotations.shape.form.FormShape;

public class FormConverter extends AbstractChainConverter {

    @Override
    protected Shape newShapeInstance() {
        return new FormShape();
    }

    @Override
    protected boolean check(ShapeEntity entity) {
        return entity.getForm() != null;
    }
}
