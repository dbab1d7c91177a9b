/*
 * Chain step that turns a move-to entity followed by a curve-to entity into a CubicBezierCurve. It
 * reads the curve-to points of the second entity, and the base class puts the move-to point in
 * front of them.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.bezier;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.geometry.CubicBezierCurve;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.legacy.reader.annotations.geometry.Segment;
import com.welvitia.v9.legacy.reader.annotations.model.AbstractCurveEntity;
import com.welvitia.v9.legacy.reader.annotations.model.PointEntity;

import java.util.List;

/**
 * Convert to {@link CubicBezierCurve}.
 * 
 */
public class AddCubicCurveConverter extends AbstractChainConverter {

    public AddCubicCurveConverter(final ConverterService serviceContext, final Context context) {
        super(serviceContext, context);
    }

    @Override
    protected List<PointEntity> getSecondPoints(final AbstractCurveEntity entity) {
        return entity.getCurveToPoint();
    }

    @Override
    protected Segment newSegment(final List<Point> points) {
        // For a pair written by TranslateConverterVisitor, the list holds four points: begin,
        // control, control2, end.
        return new CubicBezierCurve(points);
    }
}
