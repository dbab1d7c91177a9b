/*
 * Base for the chain handlers that turn one stored pair of curve entities into a Segment. The
 * first entity supplies the move-to points and the second supplies subclass-specific points. Both
 * are converted in order through the service into one point list that the subclass wraps in its
 * segment type.
 */
package com.welvitia.reader.annotations.converter.impl.bezier;

import com.welvitia.reader.annotations.converter.ChainConverter;
import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Segment;
import com.welvitia.reader.annotations.model.AbstractCurveEntity;
import com.welvitia.reader.annotations.model.PointEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractChainConverter extends ChainConverter<Segment, List<AbstractCurveEntity>> {

	protected final ConverterService service;
	protected final Context context;

	public AbstractChainConverter(ConverterService service, Context context) {
		this.service = service;
		this.context = context;
	}

	@Override
	protected Segment convertObject(List<AbstractCurveEntity> entities) {
		Segment segment = null;
		if(check(entities)) {
			List<PointEntity> firsts = getFirstPoints(entities.get(0));
			List<PointEntity> seconds = getSecondPoints(entities.get(1));
			if(checkPoints(firsts)&&checkPoints(seconds)) {
				List<Point> points = new ArrayList<>();
				convert(points, firsts);
				convert(points, seconds);
				segment = newSegment(points);
			}
		}
		return segment;
	}

	/**
	 * Pairs of any other size are rejected, which matches the two-entity sublists built by
	 * AbstractBezierConverter.
	 */
	protected boolean check(List<AbstractCurveEntity> entities) {
		return entities.size()==2;
	}

	protected List<PointEntity> getFirstPoints(AbstractCurveEntity entity) {
		return entity.getMoveToPoint();
	}

	protected abstract List<PointEntity> getSecondPoints(AbstractCurveEntity entity);

	/**
	 * Points keep their stored order, which is the order the segment constructors receive them in.
	 */
	protected void convert(List<Point> points, List<PointEntity> pointEntities) {
		for(PointEntity pointEntity : pointEntities) {
			points.add(pointToModel(pointEntity));
		}
	}

	protected Point pointToModel(PointEntity pointEntity) {
		return service.convertEntityToModel(context, pointEntity, Point.class);
	}

	/**
	 * A null list means the entity does not hold this kind of point, so the handler declines the
	 * pair.
	 */
	protected boolean checkPoints(List<PointEntity> points) {
		return points!=null;
	}

	protected abstract Segment newSegment(List<Point> points);
}
