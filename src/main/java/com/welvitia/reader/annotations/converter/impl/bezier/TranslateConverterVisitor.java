/*
 * A visitor that encodes one segment as two curve entities appended to a shared list. The first
 * entity is a move-to holding the begin point, and the second holds the segment's drawing points.
 * Every point is made relative to the frame's left-top corner of the shape before the service
 * converts it, and that corner is captured once when the visitor is built.
 */
package com.welvitia.reader.annotations.converter.impl.bezier;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.geometry.CubicBezierCurve;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.QuadBezierCurve;
import com.welvitia.reader.annotations.geometry.Segment;
import com.welvitia.reader.annotations.geometry.Visitor;
import com.welvitia.reader.annotations.model.AbstractCurveEntity;
import com.welvitia.reader.annotations.model.PointEntity;
import com.welvitia.reader.annotations.shape.BezierShape;

import java.util.Arrays;
import java.util.List;

public class TranslateConverterVisitor implements Visitor {

	/**
	 * This is the caller's list, and each visit appends to it in place.
	 */
	private final List<AbstractCurveEntity> curves;
	private final BezierShape shape;
	private final ConverterService service;
	private final Context context;
	/**
	 * The corner is read in the constructor, so later changes to the frame of the shape are not
	 * reflected.
	 */
	private final Point translatePoint;

	public TranslateConverterVisitor(List<AbstractCurveEntity> curves, BezierShape shape, ConverterService service, Context context) {
		this.curves = curves;
		this.shape = shape;
		this.service = service;
		this.context = context;
		translatePoint = shape.getFrame().getLeftTop();
	}

	private void moveTo(Segment model) {
		AbstractCurveEntity entity = newCurveEntity();
		PointEntity pointEntity = pointToEntity(model.begin);
		entity.setMoveToPoint(Arrays.asList(pointEntity));
		curves.add(entity);
	}

	private void lineTo(Segment model) {
		AbstractCurveEntity entity = newCurveEntity();
		PointEntity pointEntity = pointToEntity(model.end);
		entity.setLineToPoint(Arrays.asList(pointEntity));
		curves.add(entity);
	}

	private void quadTo(QuadBezierCurve model) {
		AbstractCurveEntity entity = newCurveEntity();
		PointEntity control = pointToEntity(model.control);
		PointEntity end = pointToEntity(model.end);
		entity.setQuadCurveToPoint(Arrays.asList(control, end));
		curves.add(entity);
	}

	private void cubicTo(CubicBezierCurve model) {
		AbstractCurveEntity entity = newCurveEntity();
		PointEntity control = pointToEntity(model.control);
		PointEntity control2 = pointToEntity(model.control2);
		PointEntity end = pointToEntity(model.end);
		entity.setCurveToPoint(Arrays.asList(control, control2, end));
		curves.add(entity);
	}

	private PointEntity pointToEntity(Point model) {
		return service.convertModelToEntity(context, translateToLocalCoords(model), PointEntity.class);
	}

	private Point translateToLocalCoords(Point model) {
		// Yields the point relative to the frame corner: a point at (30,40) with the corner at
		// (10,10) becomes (20,30).
		return model.sub(translatePoint);
	}

	private AbstractCurveEntity newCurveEntity() {
		return new AbstractCurveEntity();
	}

	@Override
	public void visit(Segment t) {
		// The move-to must come first, because the loader treats every even entry as a move-to and
		// the entry after it as the drawing part.
		moveTo(t);
		lineTo(t);
	}

	@Override
	public void visit(QuadBezierCurve t) {
		moveTo(t);
		quadTo(t);
	}

	@Override
	public void visit(CubicBezierCurve t) {
		moveTo(t);
		cubicTo(t);
	}
}
