/*
 * Turns one pair of curve entities, a move-to entity and a draw entity, into a geometry Segment.
 * convertObject checks that the pair has two entries and asks the subclass which point list to
 * read from the second entity. It converts every point through the ConverterService with the
 * stored context, then lets the subclass build the Segment. Subclasses differ only in
 * getSecondPoints and newSegment.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.bezier;

import com.welvitia.v9.legacy.reader.annotations.converter.ChainConverter;
import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.legacy.reader.annotations.geometry.Segment;
import com.welvitia.v9.legacy.reader.annotations.model.AbstractCurveEntity;
import com.welvitia.v9.legacy.reader.annotations.model.PointEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract implementation for convert List<AbstractCurveEntity> to Segment.
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractChainConverter extends ChainConverter<Segment, List<AbstractCurveEntity>> {

    protected final ConverterService service;

    protected final Context context;

    public AbstractChainConverter(final ConverterService service, final Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    protected Segment convertObject(final List<AbstractCurveEntity> source) {
        Segment segment = null;
        // Returns null when the list does not hold exactly two entities, or when either point list
        // is null, for example when the second entity lacks the list that this subclass reads.
        if (this.check(source)) {
            List<PointEntity> p1 = this.getFirstPoints(source.get(0));
            List<PointEntity> p2 = this.getSecondPoints(source.get(1));
            if (this.checkPoints(p1) && this.checkPoints(p2)) {
                List<Point> points = new ArrayList<Point>();
                // Start points come first and draw points after, so a cubic gets begin, control,
                // control2, end, the same order in which TranslateConverterVisitor writes them.
                this.convert(points, p1);
                this.convert(points, p2);
                segment = this.newSegment(points);
            }
        }
        return segment;
    }

    protected boolean check(final List<AbstractCurveEntity> source) {
        return source.size() == 2;
    }

    protected abstract List<PointEntity> getSecondPoints(final AbstractCurveEntity entity);

    protected List<PointEntity> getFirstPoints(final AbstractCurveEntity entity) {
        return entity.getMoveToPoint();
    }

    protected abstract Segment newSegment(List<Point> points);

    protected void convert(final List<Point> points, final List<PointEntity> list) {
        for (PointEntity entity : list) {
            Point point = this.pointToModel(entity);
            points.add(point);
        }
    }

    protected Point pointToModel(final PointEntity entity) {
        // Each point uses the context given at construction, which AbstractBezierConverter wraps
        // in ScaleContextWrapper.
        return this.service.convertEntityToModel(this.context, entity, Point.class);
    }

    /**
     * Only null is rejected; an empty list passes and simply adds no points.
     */
    protected boolean checkPoints(final List<PointEntity> p1) {
        return p1 != null;
    }

}
