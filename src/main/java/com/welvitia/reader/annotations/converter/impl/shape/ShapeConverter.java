package com.welvitia.reader.annotations.converter.impl.shape;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.Converter;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.shape.Visitor;

/**
 * Calls converter from first to bottom of converters chain.<br>
 * In implementation of converter are condition for determine that it can convert object from entity to model.<br>
 * <p/>
 * Convert shape's entity to shape's model by chain of converters and vice versa.
 */
public class ShapeConverter extends AbstractShapeConverter<Shape, ShapeEntity> implements Converter<Shape, ShapeEntity> {

    protected final AbstractChainConverter shapeConverter;
    protected final Visitor bezierTranslateVisitor;

    public ShapeConverter() {
        shapeConverter = (AbstractChainConverter) new ShapeConverterFactory().create();
        bezierTranslateVisitor = new BezierTranslateVisitor();
    }

    @Override
    public ShapeEntity convertModelToEntity(ConverterService service, Context context, Shape model) {
        // Only the common shape fields are written here; no type-specific part of the entity is
        // set.
        ShapeEntity result = new ShapeEntity();
        convertModelToEntity(service, context, model, result);
        return result;
    }

    @Override
    public Shape convertEntityToModel(ConverterService service, Context context, ShapeEntity object) {
        // The chain only picks the model class; the shape it returns is used for getClass() alone.
        Shape shape = shapeConverter.convert(object);
        Shape result = service.convertEntityToModel(context, object, shape.getClass());
        // Common fields are applied after the type-specific conversion.
        convertEntityToModel(service, context, result, object);
        // The path translation runs last because it reads the frame set on the line above.
        result.accept(bezierTranslateVisitor);
        return result;
    }

}
