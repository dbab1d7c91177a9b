/*
 * Converts a whole editor page, meaning its list of shapes and its optional frame rectangle,
 * between EditorModel and EditorEntity. Each shape is sent through the ConverterService under the
 * class registered for its runtime class. Its list position is saved as rank so the reverse
 * conversion can sort by rank and restore the drawing order. The frame is converted through a
 * ScaleContextWrapper around the given context.
 */
package com.welvitia.reader.annotations.converter.impl;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.Converter;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.converter.impl.bezier.ScaleContextWrapper;
import com.welvitia.reader.annotations.database.model.EditorEntity;
import com.welvitia.reader.annotations.editor.EditorModel;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.model.RectEntity;
import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.Shape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EditorConverter implements Converter<EditorModel, EditorEntity> {

    public EditorConverter() {
    }

    @Override
    public EditorEntity convertModelToEntity(ConverterService converterService, Context context, EditorModel modelObject) {
        EditorEntity entityObject = new EditorEntity();

        List<Shape> modelShapes = modelObject.getShapes();
        // A null shape list stays null in the entity; it does not become an empty list.
        List<ShapeEntity> entityShapes = null;
        if (modelShapes != null) {
            entityShapes = new ArrayList<>();
            for (int i = 0; i < modelShapes.size(); i++) {
                Shape modelShape = modelShapes.get(i);
                // Looks up the target class from the shape's runtime class, so a pencil shape uses
                // the class registered for PencilBezierShape; the unchecked cast assumes a
                // ShapeEntity subtype is registered for it.
                ShapeEntity shapeEntity = converterService.convertModelToEntity(context, modelShape, (Class<? extends ShapeEntity>) converterService.findEntityClass(modelShape.getClass()));
                // Rank is the list index, so the third shape gets rank 2; this is the only
                // ordering the entity keeps.
                shapeEntity.setRank(i);
                entityShapes.add(shapeEntity);
            }
        }
        entityObject.setShapes(entityShapes);

        if (modelObject.getFrame() != null) {
            // The frame goes through the wrapped context, not the bare one the shapes use.
            entityObject.setFrame(converterService.convertModelToEntity(new ScaleContextWrapper(context), modelObject.getFrame(), RectEntity.class));
        }
        return entityObject;
    }

    @Override
    public EditorModel convertEntityToModel(ConverterService converterService, Context context, EditorEntity entityObject) {
        EditorModel modelObject = new EditorModel();

        List<ShapeEntity> entityShapes = entityObject.getShapes();
        // As with saving, a null entity list gives a null model list.
        List<Shape> modelShapes = null;
        if (entityShapes != null) {
            // trie en fonction de la propriété rank
            Collections.sort(entityShapes, new Comparator<ShapeEntity>() {
                @Override
                public int compare(final ShapeEntity entity1, final ShapeEntity entity2) {
                    // Ascending rank: ranks 2, 0, 1 are reordered to 0, 1, 2. Collections.sort is
                    // stable, so shapes with equal ranks keep their stored order, and the entity's
                    // own list is reordered in place.
                    return entity1.getRank() - entity2.getRank();
                }
            });

            modelShapes = new ArrayList<>();
            for (ShapeEntity entityShape : entityShapes) {
                // Each entity is mapped back through the model class registered for its runtime
                // class.
                modelShapes.add(converterService.convertEntityToModel(context, entityShape, (Class<? extends Shape>) converterService.findModelClass(entityShape.getClass())));
            }
        }
        modelObject.setShapes(modelShapes);

        if (entityObject.getFrame() != null) {
            // Uses the same wrapped context as saving, so the frame is read back with the same
            // transformation it was written with.
            modelObject.setFrame(converterService.convertEntityToModel(new ScaleContextWrapper(context), entityObject.getFrame(), Rect.class));
        }

        return modelObject;
    }
}
