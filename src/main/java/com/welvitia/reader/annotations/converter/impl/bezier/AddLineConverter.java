/*
 * Chain handler for straight segments. It reads the line-to point of the second entity, so a plain
 * Segment receives [begin, end].
 */
package com.welvitia.reader.annotations.converter.impl.bezier;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Segment;
import com.welvitia.reader.annotations.model.AbstractCurveEntity;
import com.welvitia.reader.annotations.model.PointEntity;

import java.util.List;

public class AddLineConverter extends AbstractChainConverter {

	public AddLineConverter(ConverterService service, Context context) {
		super(service, context);
	}

	@Override
	protected Segment newSegment(List<Point> points) {
		return new Segment(points);
	}

	@Override
	protected List<PointEntity> getSecondPoints(AbstractCurveEntity entity) {
		// When no line-to list is present, checkPoints fails and this handler declines the pair.
		return entity.getLineToPoint();
	}
}
