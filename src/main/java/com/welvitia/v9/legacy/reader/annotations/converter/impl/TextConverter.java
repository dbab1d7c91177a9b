/*
 * Converts a text shape model to a ShapeEntity holding a TextEntity and back, storing the styled
 * text as an HTML string. On the way out, frame style and text are set on the TextEntity and the
 * filled-shape base fields are copied. The service then builds the outer ShapeEntity as a Shape
 * and the text part is attached. On the way back, frame style, text and base fields all come from
 * the nested TextEntity.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl;

import android.text.Html;
import android.text.Spanned;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.Converter;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.model.TextEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;
import com.welvitia.v9.legacy.reader.annotations.shape.TextShape;

/**
 * Convert {@link ShapeEntity} to {@link TextShape} and conversely.
 */
public class TextConverter extends AbstractFilledConverter<TextShape, TextEntity> implements Converter<TextShape, ShapeEntity> {

    @Override
    public ShapeEntity convertModelToEntity(final ConverterService converterService, final Context context,
            final TextShape model) {
        TextEntity entity = new TextEntity();
        entity.setFrameStyle(model.getFrameStyle());
        // Text is serialised through android.text.Html so that span styling survives in the stored
        // string; null text stays null.
        entity.setText(convertHtmlToString(model.getText()));
        this.convertModelToEntity(converterService, context, model, entity);
        ShapeEntity shape = converterService.convertModelToEntity(context, model, ShapeEntity.class,
                Shape.class);
        shape.setText(entity);
        return shape;
    }

    @Override
    public TextShape convertEntityToModel(final ConverterService converterService, final Context context,
            final ShapeEntity entity) {
        TextShape model = new TextShape();
        TextEntity textEntity = entity.getText();
        model.setFrameStyle(textEntity.getFrameStyle());
        // The stored HTML is parsed back into styled text, so a round trip keeps the formatting
        // that Html can express.
        model.setText(convertStringToHtml(textEntity.getText()));
        this.convertEntityToModel(converterService, context, model, textEntity);
        return model;
    }

    private CharSequence convertStringToHtml(final String source) {
        CharSequence html = null;
        if (source != null) {
            // A null source gives a null CharSequence rather than empty text.
            html = Html.fromHtml(source);
        }
        return html;
    }

    private String convertHtmlToString(final CharSequence source) {
        String html = null;
        if (source != null) {
            // The cast requires the model text to be a Spanned, such as the result of
            // Html.fromHtml; a plain String here throws ClassCastException.
            html = Html.toHtml((Spanned) source);
        }
        return html;
    }

}
