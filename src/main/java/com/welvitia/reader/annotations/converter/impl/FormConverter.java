/*
 * Converts form shapes: the form style and the filled attributes from AbstractFilledConverter go
 * into a FormEntity, which is attached to the ShapeEntity that the generic Shape converter builds.
 * Reading back rebuilds the FormShape from that FormEntity alone.
 */
package com.welvitia.reader.annotations.converter.impl;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.Converter;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.model.FormEntity;
import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.shape.form.FormShape;

public class FormConverter extends AbstractFilledConverter<FormShape, FormEntity> implements Converter<FormShape, ShapeEntity> {

    public FormConverter() {
    }

    @Override
    public ShapeEntity convertModelToEntity(ConverterService converterService, Context context, FormShape formModel) {
        FormEntity formEntity = new FormEntity();

        formEntity.setFormStyle(formModel.getFormStyle());

        // Calls the inherited four-argument overload, not this method, to copy colour, line style
        // and fill into formEntity.
        convertModelToEntity(converterService, context, formModel, formEntity);

        // The generic Shape converter supplies the common ShapeEntity fields; the form part is
        // attached afterwards.
        ShapeEntity shapeEntity = converterService.convertModelToEntity(context, formModel, ShapeEntity.class, Shape.class);
        shapeEntity.setForm(formEntity);

        return shapeEntity;
    }

    @Override
    public FormShape convertEntityToModel(ConverterService converterService, Context context, ShapeEntity shape) {

        FormShape formShape = new FormShape();

        // If the entity has no form part, formEntity is null and the next line throws
        // NullPointerException.
        FormEntity formEntity = shape.getForm();
        formShape.setFormStyle(formEntity.getFormStyle());
        // Restores line style, colour, thickness, opacity and fill through the inherited chain;
        // fields held only on ShapeEntity are not copied back here.
        convertEntityToModel(converterService, context, formShape, formEntity);

        return formShape;
    }
}
