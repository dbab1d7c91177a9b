/*
 * Chain handler for cubic curves. It reads the curve-to points of the second entity, giving
 * [begin, control, control2, end], and builds a CubicBezierCurve from them.
 */
package com.welvitia.reader.annotations.converter.impl.bezier;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.geometry.CubicBezierCurve;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Segment;
import com.welvitia.reader.annotations.model.AbstractCurveEntity;
import com.welvitia.reader.annotations.model.PointEntity;

import java.util.List;

public class AddCubicCurveConverter extends AbstractChainConverter {

	public AddCubicCurveConverter(ConverterService service, Context context) {
		super(service, context);
	}

	@Override
	protected List<PointEntity> getSecondPoints(AbstractCurveEntity entity) {
		// The curve-to list holds control, control2 and end, in the order that
		// TranslateConverterVisitor writes them.
		return entity.getCurveToPoint();
	}

	@Override
	protected Segment newSegment(List<Point> points) {
		return new CubicBezierCurve(points);
	}
}
