/*
 * Chain link for entities whose form part is set. The new FormShape is empty; ShapeConverter only
 * reads its class to pick the real conversion.
 */
package com.welvitia.reader.annotations.converter.impl.shape;

import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.shape.form.FormShape;

/**
 * Converts ShapeEntity with form to FormShape
 */
public class FormConverter extends AbstractChainConverter {
    @Override
    protected Shape newShapeInstance() {
        return new FormShape();
    }

    @Override
    protected boolean check(ShapeEntity object) {
        return object.getForm() != null;
    }
}
