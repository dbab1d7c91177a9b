/*
 * Converts a form shape, which has outline and fill styling, to a ShapeEntity with a nested
 * FormEntity and back. The form style is copied directly. Styling goes through the inherited
 * filled-converter chain. The common shape fields come from the service converting the same object
 * as a plain Shape.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.Converter;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.model.FormEntity;
import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;
import com.welvitia.v9.legacy.reader.annotations.shape.form.FormShape;

public class FormConverter extends AbstractFilledConverter<FormShape, FormEntity> implements Converter<FormShape, ShapeEntity> {

    @Override
    public ShapeEntity convertModelToEntity(ConverterService converterService, Context context, FormShape model) {
        FormEntity entity = new FormEntity();
        entity.setFormStyle(model.getFormStyle());
        // Calls the protected four-argument overload, which fills colour, thickness, opacity, line
        // style and fill.
        convertModelToEntity(converterService, context, model, entity);
        // The service fills the common fields by converting the model as Shape. The form
        // sub-entity is attached after that.
        ShapeEntity shapeEntity = converterService.convertModelToEntity(context, model, ShapeEntity.class, Shape.class);
        shapeEntity.setForm(entity);
        return shapeEntity;
    }

    @Override
    public FormShape convertEntityToModel(ConverterService converterService, Context context, ShapeEntity shapeEntity) {
        FormShape model = new FormShape();
        // The shape entity must carry a form sub-entity, because the next line reads from it.
        FormEntity entity = shapeEntity.getForm();
        model.setFormStyle(entity.getFormStyle());
        convertEntityToModel(converterService, context, model, entity);
        return model;
    }

}
