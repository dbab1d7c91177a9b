/*
 * Chain step that turns a move-to entity followed by a quad-curve-to entity into a
 * QuadBezierCurve. It reads the quad-curve-to points of the second entity after the move-to point.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.bezier;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.legacy.reader.annotations.geometry.QuadBezierCurve;
import com.welvitia.v9.legacy.reader.annotations.geometry.Segment;
import com.welvitia.v9.legacy.reader.annotations.model.AbstractCurveEntity;
import com.welvitia.v9.legacy.reader.annotations.model.PointEntity;

import java.util.List;

/**
 * Convert to {@link QuadBezierCurve}.
 * 
 */
public class AddQuadCurveConverter extends AbstractChainConverter {

    public AddQuadCurveConverter(final ConverterService serviceContext, final Context context) {
        super(serviceContext, context);
    }

    @Override
    protected Segment newSegment(final List<Point> points) {
        // For a pair written by TranslateConverterVisitor, the list holds three points: begin,
        // control, end.
        return new QuadBezierCurve(points);
    }

    @Override
    protected List<PointEntity> getSecondPoints(final AbstractCurveEntity entity) {
        return entity.getQuadCurveToPoint();
    }
}
