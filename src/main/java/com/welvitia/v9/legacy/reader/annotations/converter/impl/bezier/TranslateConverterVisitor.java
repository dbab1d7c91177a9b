/*
 * Serialises geometry segments into curve entities. For each visited segment it emits a move-to
 * entity holding the start point, followed by one draw entity: line-to with the end point, quad-to
 * with control and end, or curve-to with both controls and end. Every point is first made relative
 * to the top-left corner of the shape frame and is then converted by the ConverterService with the
 * given context. Entities are appended to the caller's list in visit order, and
 * AbstractBezierConverter later reads them back in pairs.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.bezier;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.geometry.CubicBezierCurve;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.legacy.reader.annotations.geometry.QuadBezierCurve;
import com.welvitia.v9.legacy.reader.annotations.geometry.Segment;
import com.welvitia.v9.legacy.reader.annotations.geometry.Visitor;
import com.welvitia.v9.legacy.reader.annotations.model.AbstractCurveEntity;
import com.welvitia.v9.legacy.reader.annotations.model.PointEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.BezierShape;

import java.util.Arrays;
import java.util.List;

public class TranslateConverterVisitor implements Visitor {

	private final List<AbstractCurveEntity> curves;
	private final BezierShape shape;
	private final ConverterService service;
	private final Context context;
	/**
	 * Top-left corner of the shape frame, read once when the visitor is built and applied to every
	 * point it writes.
	 */
	private final Point translatePoint;

	public TranslateConverterVisitor(final List<AbstractCurveEntity> curves,
			final BezierShape shape, final ConverterService service,
			final Context context) {
		this.curves = curves;
		this.shape = shape;
		this.service = service;
		this.context = context;
		this.translatePoint = shape.getFrame().getLeftTop();
	}

	private void moveTo(final Segment segment) {
		AbstractCurveEntity entity = this.newCurveEntity();
		// The move-to entity stores only the segment's begin, in a fixed-size list from
		// Arrays.asList.
		entity.setMoveToPoint(Arrays.asList(pointToEntity(segment.begin)));
		this.curves.add(entity);
	}

	private void lineTo(final Segment segment) {
		AbstractCurveEntity entity = this.newCurveEntity();
		entity.setLineToPoint(Arrays.asList(pointToEntity(segment.end)));
		this.curves.add(entity);
	}

	private void quadTo(final QuadBezierCurve curve) {
		AbstractCurveEntity entity = this.newCurveEntity();
		// The point order of control then end matches what AddQuadCurveConverter expects after the
		// move-to point.
		entity.setQuadCurveToPoint(Arrays.asList(pointToEntity(curve.control),
				pointToEntity(curve.end)));
		this.curves.add(entity);
	}

	private void cubicTo(final CubicBezierCurve curve) {
		AbstractCurveEntity entity = this.newCurveEntity();
		// The point order of control, control2, end matches the list that AddCubicCurveConverter
		// passes to CubicBezierCurve after the begin point.
		entity.setCurveToPoint(Arrays.asList(pointToEntity(curve.control),
				pointToEntity(curve.control2), pointToEntity(curve.end)));
		this.curves.add(entity);
	}

	private PointEntity pointToEntity(final Point point) {
		return this.service.convertModelToEntity(this.context,
				translateToLocalCoords(point), PointEntity.class);
	}

	private Point translateToLocalCoords(final Point point) {
		// This makes the stored curves relative to the frame corner, which pairs with
		// ScaleContextWrapper converting them without an origin offset.
		return point.sub(translatePoint);
	}

	private AbstractCurveEntity newCurveEntity() {
		return new AbstractCurveEntity();
	}

	@Override
	public void visit(final Segment segment) {
		// Each visit writes exactly two entities, so the list length stays even and each segment
		// comes back as one pair in AbstractBezierConverter.
		this.moveTo(segment);
		this.lineTo(segment);
	}

	@Override
	public void visit(final QuadBezierCurve curve) {
		this.moveTo(curve);
		this.quadTo(curve);
	}

	@Override
	public void visit(final CubicBezierCurve curve) {
		this.moveTo(curve);
		this.cubicTo(curve);
	}

}
