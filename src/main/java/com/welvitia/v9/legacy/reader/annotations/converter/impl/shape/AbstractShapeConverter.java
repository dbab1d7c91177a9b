/*
 * Copies the state that every shape shares between a model and its entity, in either direction:
 * the frame, the angle and the four rotate, free-resize, proportional-resize and move permissions.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.shape;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.model.RectEntity;
import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public abstract class AbstractShapeConverter<M extends Shape, E extends ShapeEntity> {

    /**
     * Fills an entity the caller already created from the model; the frame goes through the
     * converter service to become a RectEntity, while the angle and the four flags are copied as
     * they are.
     */
    protected void convertModelToEntity(ConverterService converterService, Context context, M model, E entity) {
        entity.setFrame(converterService.convertModelToEntity(context, model.getFrame(), RectEntity.class));
        entity.setAngle(model.getAngle());
        entity.setCanRotate(model.canRotate());
        entity.setCanFreeResize(model.canFreeResize());
        entity.setCanProportionallyResize(model.canProportionallyResize());
        entity.setCanMove(model.canMove());
    }

    /**
     * Mirrors the method above, so the model must already exist because this only sets its fields;
     * the frame is converted back into a Rect by the converter service.
     */
    protected void convertEntityToModel(ConverterService converterService, Context context, M model, E entity) {
        model.setFrame(converterService.convertEntityToModel(context, entity.getFrame(), Rect.class));
        model.setAngle(entity.getAngle());
        model.setCanRotate(entity.canRotate());
        model.setCanFreeResize(entity.canFreeResize());
        model.setCanProportionallyResize(entity.canProportionallyResize());
        model.setCanMove(entity.canMove());
    }

}
