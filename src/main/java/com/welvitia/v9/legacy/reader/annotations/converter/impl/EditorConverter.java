/*
 * Converts a whole editor page between model and entity form: an ordered list of shapes and an
 * optional frame rectangle. Each shape is dispatched through the ConverterService by its concrete
 * class, so that shape's own converter runs. List position is stored as a rank on the way out and
 * restored by sorting on rank on the way in. The frame is converted with a ScaleContextWrapper
 * around the context instead of the plain context, in both directions.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.Converter;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.converter.impl.bezier.ScaleContextWrapper;
import com.welvitia.v9.legacy.reader.annotations.database.model.EditorEntity;
import com.welvitia.v9.legacy.reader.annotations.editor.EditorModel;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.model.RectEntity;
import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EditorConverter implements Converter<EditorModel, EditorEntity> {


    @Override
    public EditorEntity convertModelToEntity(ConverterService converterService, Context context, EditorModel model) {
        EditorEntity entity = new EditorEntity();

        // Stays null when the model has no shape list, so a missing list is stored as null rather
        // than as an empty list.
        List<ShapeEntity> shapeEntities = null;
        List<Shape> shapes = model.getShapes();
        if (shapes != null) {
            shapeEntities = new ArrayList<>();
            for (int i = 0; i < shapes.size(); i++) {
                Shape shape = shapes.get(i);
                // Looks up the entity class for the shape's runtime class, so the service
                // dispatches to that shape's own converter.
                Class<ShapeEntity> shapeEntityClass = converterService.findEntityClass(shape.getClass());
                ShapeEntity shapeEntity = converterService.convertModelToEntity(context, shape, shapeEntityClass);
                // Rank records the list index. For example, the third shape gets rank 2, so order
                // survives storage.
                shapeEntity.setRank(i);
                shapeEntities.add(shapeEntity);
            }
        }
        entity.setShapes(shapeEntities);

        if (model.getFrame() != null) {
            // The frame uses the wrapped context, unlike the shapes above, which get the plain
            // context.
            RectEntity frame = converterService.convertModelToEntity(new ScaleContextWrapper(context), model.getFrame(), RectEntity.class);
            entity.setFrame(frame);
        }

        return entity;
    }

    @Override
    public EditorModel convertEntityToModel(ConverterService converterService, Context context, EditorEntity entity) {
        EditorModel model = new EditorModel();

        List<Shape> shapes = null;
        List<ShapeEntity> shapeEntities = entity.getShapes();
        if (shapeEntities != null) {
            // Sorts the entity's own list in place, so its order changes for any other holder too.
            // Collections.sort is stable, so equal ranks keep their stored order.
            Collections.sort(shapeEntities, new Comparator<ShapeEntity>() {
                @Override
                public int compare(ShapeEntity lhs, ShapeEntity rhs) {
                    // Ranks written by this class are list indexes from 0 up, so the difference
                    // stays small. For example, ranks 0 and 2 give -2, placing rank 0 first.
                    return lhs.getRank() - rhs.getRank();
                }
            });
            shapes = new ArrayList<>();
            for (ShapeEntity shapeEntity : shapeEntities) {
                // Maps the entity class back to its shape class to pick the converter.
                Class<? extends Shape> shapeClass = converterService.findModelClass(shapeEntity.getClass());
                Shape shape = converterService.convertEntityToModel(context, shapeEntity, shapeClass);
                shapes.add(shape);
            }
        }
        model.setShapes(shapes);

        if (entity.getFrame() != null) {
            // Same wrapped context as on the way out, so the frame is read back with the mapping
            // it was written with.
            Rect frame = converterService.convertEntityToModel(new ScaleContextWrapper(context), entity.getFrame(), Rect.class);
            model.setFrame(frame);
        }

        return model;
    }

}
