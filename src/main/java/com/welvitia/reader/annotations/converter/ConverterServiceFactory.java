/*
 * Builds one ConverterService and registers a converter for each model/entity pair: rectangles,
 * points, each concrete shape kind mapped to ShapeEntity, a generic Shape converter, and the
 * editor model mapped to EditorEntity. The shape-specific converters call back into the same
 * service with Shape.class to build the common ShapeEntity part, so they rely on the generic Shape
 * registration made here. getInstance lazily creates a shared factory, and callers reach the
 * registry through getConverterService.
 */
package com.welvitia.reader.annotations.converter;

import com.welvitia.reader.annotations.converter.impl.CaptureConverter;
import com.welvitia.reader.annotations.converter.impl.EditorConverter;
import com.welvitia.reader.annotations.converter.impl.FormConverter;
import com.welvitia.reader.annotations.converter.impl.HighlightConverter;
import com.welvitia.reader.annotations.converter.impl.LineConverter;
import com.welvitia.reader.annotations.converter.impl.LinkConverter;
import com.welvitia.reader.annotations.converter.impl.PencilConverter;
import com.welvitia.reader.annotations.converter.impl.PointConverter;
import com.welvitia.reader.annotations.converter.impl.RecordingConverter;
import com.welvitia.reader.annotations.converter.impl.RectConverter;
import com.welvitia.reader.annotations.converter.impl.ResourceConverter;
import com.welvitia.reader.annotations.converter.impl.RubberConverter;
import com.welvitia.reader.annotations.converter.impl.TextConverter;
import com.welvitia.reader.annotations.converter.impl.shape.ShapeConverter;
import com.welvitia.reader.annotations.database.model.EditorEntity;
import com.welvitia.reader.annotations.editor.EditorModel;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.model.PointEntity;
import com.welvitia.reader.annotations.model.RectEntity;
import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.CaptureShape;
import com.welvitia.reader.annotations.shape.EraseToolShape;
import com.welvitia.reader.annotations.shape.HighlightBezierShape;
import com.welvitia.reader.annotations.shape.LineBezierShape;
import com.welvitia.reader.annotations.shape.LinkShape;
import com.welvitia.reader.annotations.shape.PencilBezierShape;
import com.welvitia.reader.annotations.shape.RecordingShape;
import com.welvitia.reader.annotations.shape.ResourceShape;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.shape.TextShape;
import com.welvitia.reader.annotations.shape.form.FormShape;

public class ConverterServiceFactory {

	/**
	 * Registry filled once in the constructor and handed out unchanged by getConverterService.
	 */
	private ConverterService converterService;

	/**
	 * Shared instance created on the first getInstance call; the public constructor still lets
	 * callers build separate factories, each with its own registry.
	 */
	private static ConverterServiceFactory INSTANCE;

	public ConverterServiceFactory() {
		converterService = new ConverterService();

		converterService.addConverter(Rect.class, RectEntity.class, new RectConverter());

		converterService.addConverter(Point.class, PointEntity.class, new PointConverter());

		// Every concrete shape maps to the same ShapeEntity class, so the model class is what
		// tells these registrations apart.
		converterService.addConverter(PencilBezierShape.class, ShapeEntity.class, new PencilConverter());
		converterService.addConverter(HighlightBezierShape.class, ShapeEntity.class, new HighlightConverter());
		converterService.addConverter(LineBezierShape.class, ShapeEntity.class, new LineConverter());
		converterService.addConverter(TextShape.class, ShapeEntity.class, new TextConverter());
		converterService.addConverter(FormShape.class, ShapeEntity.class, new FormConverter());
		converterService.addConverter(LinkShape.class, ShapeEntity.class, new LinkConverter());
		converterService.addConverter(CaptureShape.class, ShapeEntity.class, new CaptureConverter());
		converterService.addConverter(RecordingShape.class, ShapeEntity.class, new RecordingConverter());
		converterService.addConverter(ResourceShape.class, ShapeEntity.class, new ResourceConverter());
		converterService.addConverter(EraseToolShape.class, ShapeEntity.class, new RubberConverter());
		// Generic fallback that the specific shape converters invoke explicitly with Shape.class
		// to fill the shared ShapeEntity fields.
		converterService.addConverter(Shape.class, ShapeEntity.class, new ShapeConverter());

		converterService.addConverter(EditorModel.class, EditorEntity.class, new EditorConverter());

	}

	/**
	 * The first call builds the factory and runs every registration; later calls return that same
	 * object without registering again.
	 */
	public static ConverterServiceFactory getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ConverterServiceFactory();
		}
		return INSTANCE;
	}

	public ConverterService getConverterService() {
		return converterService;
	}
}
