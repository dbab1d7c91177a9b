/*
 * Builds a ConverterService and registers a converter for each geometry, shape and editor model,
 * each paired with its database entity class. getInstance lazily creates one shared factory, and
 * callers fetch the service from it to convert between models and entities.
 */
package com.welvitia.v9.legacy.reader.annotations.converter;

import com.welvitia.v9.legacy.reader.annotations.converter.impl.CaptureConverter;
import com.welvitia.v9.legacy.reader.annotations.converter.impl.EditorConverter;
import com.welvitia.v9.legacy.reader.annotations.converter.impl.FormConverter;
import com.welvitia.v9.legacy.reader.annotations.converter.impl.HighlightConverter;
import com.welvitia.v9.legacy.reader.annotations.converter.impl.LineConverter;
import com.welvitia.v9.legacy.reader.annotations.converter.impl.LinkConverter;
import com.welvitia.v9.legacy.reader.annotations.converter.impl.PencilConverter;
import com.welvitia.v9.legacy.reader.annotations.converter.impl.PointConverter;
import com.welvitia.v9.legacy.reader.annotations.converter.impl.RecordingConverter;
import com.welvitia.v9.legacy.reader.annotations.converter.impl.RectConverter;
import com.welvitia.v9.legacy.reader.annotations.converter.impl.ResourceConverter;
import com.welvitia.v9.legacy.reader.annotations.converter.impl.RubberConverter;
import com.welvitia.v9.legacy.reader.annotations.converter.impl.TextConverter;
import com.welvitia.v9.legacy.reader.annotations.converter.impl.shape.ShapeConverter;
import com.welvitia.v9.legacy.reader.annotations.database.model.EditorEntity;
import com.welvitia.v9.legacy.reader.annotations.editor.EditorModel;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.model.PointEntity;
import com.welvitia.v9.legacy.reader.annotations.model.RectEntity;
import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.CaptureShape;
import com.welvitia.v9.legacy.reader.annotations.shape.EraseToolShape;
import com.welvitia.v9.legacy.reader.annotations.shape.HighlightBezierShape;
import com.welvitia.v9.legacy.reader.annotations.shape.LineBezierShape;
import com.welvitia.v9.legacy.reader.annotations.shape.LinkShape;
import com.welvitia.v9.legacy.reader.annotations.shape.PencilBezierShape;
import com.welvitia.v9.legacy.reader.annotations.shape.RecordingShape;
import com.welvitia.v9.legacy.reader.annotations.shape.ResourceShape;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;
import com.welvitia.v9.legacy.reader.annotations.shape.TextShape;
import com.welvitia.v9.legacy.reader.annotations.shape.form.FormShape;

public class ConverterServiceFactory {

    /**
     * Created by the first getInstance call; the public constructor still allows separate
     * factories, each with its own service.
     */
    private static ConverterServiceFactory INSTANCE;

    private ConverterService converterService;


    public ConverterServiceFactory() {
        init();
    }

    /**
     * Registration order does not affect converter lookup, since each pair is a distinct key. It
     * does decide the entity-to-model map: every shape class shares ShapeEntity, so
     * findModelClass(ShapeEntity.class) returns Shape.class, the last one added.
     */
    private void init() {
        converterService = new ConverterService();
        converterService.addConverter(Rect.class, RectEntity.class, new RectConverter());
        converterService.addConverter(Point.class, PointEntity.class, new PointConverter());
        // The specific shape converters are found by exact (shape class, ShapeEntity) pairs, so
        // converting an entity back to a model needs the caller to name the target shape class.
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
        // Catch-all for shapes: a model-to-entity lookup for a Shape subclass without its own
        // entry walks up superclasses until it meets a listed class, at worst ending here at
        // ShapeConverter.
        converterService.addConverter(Shape.class, ShapeEntity.class, new ShapeConverter());
        converterService.addConverter(EditorModel.class, EditorEntity.class, new EditorConverter());
    }

    public static ConverterServiceFactory getInstance() {
        // Creates the factory on the first call and returns that same one afterwards.
        if (INSTANCE == null) {
            INSTANCE = new ConverterServiceFactory();
        }
        return INSTANCE;
    }

    public ConverterService getConverterService() {
        return converterService;
    }
}
