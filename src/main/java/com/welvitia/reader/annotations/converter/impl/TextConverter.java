/*
 * Converts a text shape to a ShapeEntity carrying a TextEntity, and back. The styled text is
 * stored as an HTML string and parsed back into a Spanned on load, and the frame style is copied
 * as is. The inherited filled-shape conversion handles the fill attributes.
 */
package com.welvitia.reader.annotations.converter.impl;

import android.text.Html;
import android.text.Spanned;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.Converter;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.model.TextEntity;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.shape.TextShape;

public class TextConverter extends AbstractFilledConverter<TextShape, TextEntity> implements Converter<TextShape, ShapeEntity> {

	@Override
	public ShapeEntity convertModelToEntity(ConverterService converterService, Context context, TextShape shape) {
		TextEntity textEntity = new TextEntity();
		textEntity.setFrameStyle(shape.getFrameStyle());
		// The text is serialized through Html.toHtml so that its styling survives storage as a
		// plain string.
		textEntity.setText(convertHtmlToString(shape.getText()));
		// Because this call has four arguments, it resolves to the inherited overload rather than
		// to this method.
		convertModelToEntity(converterService, context, shape, textEntity);

		ShapeEntity shapeEntity = converterService.convertModelToEntity(context, shape, ShapeEntity.class, Shape.class);
		shapeEntity.setText(textEntity);
		return shapeEntity;
	}

	@Override
	public TextShape convertEntityToModel(ConverterService converterService, Context context, ShapeEntity entity) {
		TextShape shape = new TextShape();
		TextEntity textEntity = entity.getText();
		shape.setFrameStyle(textEntity.getFrameStyle());
		// entity.getText() must be non-null. A null stored string becomes a null CharSequence.
		shape.setText(convertStringToHtml(textEntity.getText()));
		convertEntityToModel(converterService, context, shape, textEntity);
		return shape;
	}

	private CharSequence convertStringToHtml(String text) {
		if(text!=null) {
			// Html.fromHtml returns a Spanned, which is the type convertHtmlToString later casts
			// to when the shape is saved again.
			return Html.fromHtml(text);
		} else {
			return null;
		}
	}

	private String convertHtmlToString(CharSequence charSequence) {
		if(charSequence!=null) {
			// The cast requires the text to be a Spanned, and any other CharSequence throws
			// ClassCastException.
			return Html.toHtml((Spanned)charSequence);
		} else {
			return null;
		}
	}
}
