/*
 * Adds path conversion for Bezier shapes on top of the line-style fields. On the way out, each
 * model Segment is visited by a TranslateConverterVisitor, which appends curve entities to a fresh
 * list. On the way back, the entity's curve list is read in pairs, and each pair becomes one
 * Segment through a converter built by BezierConverterFactory. Both directions wrap the context in
 * ScaleContextWrapper, so point coordinates are scaled without an origin shift.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.bezier;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.converter.impl.AbstractLineStyleConverter;
import com.welvitia.v9.legacy.reader.annotations.geometry.Segment;
import com.welvitia.v9.legacy.reader.annotations.model.AbstractBezierEntity;
import com.welvitia.v9.legacy.reader.annotations.model.AbstractCurveEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.BezierShape;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBezierConverter<M extends BezierShape, E extends AbstractBezierEntity> extends
        AbstractLineStyleConverter<M, E> {

    protected void convertModelToEntity(final ConverterService converterService, final Context context, final M model,
            final E entity) {
        super.convertModelToEntity(converterService, context, model, entity);
        List<Segment> segments = model.getCurves();
        List<AbstractCurveEntity> curves = null;
        if (segments != null) {
            curves = new ArrayList<AbstractCurveEntity>();
            // The visitor writes into curves, so the list handed to the entity is filled by the
            // loop below.
            TranslateConverterVisitor visitor = new TranslateConverterVisitor(curves, model, converterService,
                    new ScaleContextWrapper(context));
            for (Segment segment : segments) {
                segment.accept(visitor);
            }
        }
        // A null segment list leaves the entity's curves null rather than empty.
        entity.setCurves(curves);
    }

    protected void convertEntityToModel(final ConverterService converterService, final Context context, final M model,
            final E entity) {
        super.convertEntityToModel(converterService, context, model, entity);

        List<Segment> curves = null;

        List<AbstractCurveEntity> segments = entity.getCurves();
        if (segments != null) {
            curves = new ArrayList<Segment>();
            BezierConverterFactory factory = new BezierConverterFactory(converterService, new ScaleContextWrapper(
                    context));
            // The factory result is cast to AbstractChainConverter so that its convert accepts a
            // list of curve entities.
            AbstractChainConverter converter = (AbstractChainConverter) factory.create();
            int i = 0;
            // Entities are read as pairs, a move-to followed by a draw entity, matching what the
            // visitor writes. Example: with 5 entities, i takes 0 and 2, so pairs (0,1) and (2,3)
            // are converted and the unpaired fifth entity is ignored.
            while (i < segments.size() - 1) {
                Segment segment = converter.convert(segments.subList(i, i + 2));
                curves.add(segment);
                i += 2;
            }

        }

        model.setCurves(curves);
    }

}
