/*
 * Copies the properties shared by every shape between a shape model and its entity, in either
 * direction, so subclasses only deal with their own fields. The frame is converted through the
 * converter service as a Rect/RectEntity pair with the caller's context. Angle and the rotate,
 * free-resize, proportional-resize and move flags are copied as plain values.
 */
package com.welvitia.reader.annotations.converter.impl.shape;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.model.RectEntity;
import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.Shape;

/**
 * Contains common algorithm for convert all shapes entities to shapes models and vice versa.
 *
 * @param <M> Shape model
 * @param <E> ShapeEntity
 */
abstract public class AbstractShapeConverter<M extends Shape, E extends ShapeEntity> {
    /**
     * The entity must already exist; its frame, angle and four permission flags are overwritten,
     * and other entity fields are left alone.
     */
    protected void convertModelToEntity(ConverterService service, Context context, M model, E entity) {
        entity.setFrame(service.convertModelToEntity(context, model.getFrame(), RectEntity.class));
        entity.setAngle(model.getAngle());
        entity.setCanRotate(model.canRotate());
        entity.setCanFreeResize(model.canFreeResize());
        entity.setCanProportionallyResize(model.canProportionallyResize());
        entity.setCanMove(model.canMove());
    }

    /**
     * Mirror of the copy above: only these six properties are set on the model, and the frame's
     * values depend on the context handed to the service.
     */
    protected void convertEntityToModel(ConverterService service, Context context, M model, E entity) {
        model.setFrame(service.convertEntityToModel(context, entity.getFrame(), Rect.class));
        model.setAngle(entity.getAngle());
        model.setCanRotate(entity.canRotate());
        model.setCanFreeResize(entity.canFreeResize());
        model.setCanProportionallyResize(entity.canProportionallyResize());
        model.setCanMove(entity.canMove());
    }


}
