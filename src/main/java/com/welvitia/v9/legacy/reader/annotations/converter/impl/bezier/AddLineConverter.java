/*
 * Chain step that turns a move-to entity followed by a line-to entity into a plain straight
 * Segment, reading the line-to points of the second entity.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.bezier;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.legacy.reader.annotations.geometry.Segment;
import com.welvitia.v9.legacy.reader.annotations.model.AbstractCurveEntity;
import com.welvitia.v9.legacy.reader.annotations.model.PointEntity;

import java.util.List;

/**
 * Convert to {@link Segment}.
 * 
 */
public class AddLineConverter extends AbstractChainConverter {


    public AddLineConverter(final ConverterService serviceContext, final Context context) {
        super(serviceContext, context);
    }

    @Override
    protected Segment newSegment(final List<Point> points) {
        // For a pair written by the visitor, the list holds two points, begin then end.
        return new Segment(points);
    }

    @Override
    protected List<PointEntity> getSecondPoints(final AbstractCurveEntity entity) {
        return entity.getLineToPoint();
    }



}
