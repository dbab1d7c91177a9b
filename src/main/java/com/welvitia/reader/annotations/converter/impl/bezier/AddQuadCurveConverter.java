/*
 * Chain handler for quadratic curves. It reads the quad-curve-to points of the second entity,
 * giving [begin, control, end], and builds a QuadBezierCurve from them.
 */
package com.welvitia.reader.annotations.converter.impl.bezier;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.QuadBezierCurve;
import com.welvitia.reader.annotations.geometry.Segment;
import com.welvitia.reader.annotations.model.AbstractCurveEntity;
import com.welvitia.reader.annotations.model.PointEntity;

import java.util.List;

public class AddQuadCurveConverter extends AbstractChainConverter {

	public AddQuadCurveConverter(ConverterService service, Context context) {
		super(service, context);
	}

	@Override
	protected Segment newSegment(List<Point> points) {
		return new QuadBezierCurve(points);
	}

	@Override
	protected List<PointEntity> getSecondPoints(AbstractCurveEntity entity) {
		// The list holds the control point followed by the end point, in the order that
		// TranslateConverterVisitor writes them.
		return entity.getQuadCurveToPoint();
	}
}
