/*
 * Converts a device-space Rect to and from a book-space RectEntity through the context's translate
 * functions, treating position and size differently.
 */
package com.welvitia.reader.annotations.converter.impl;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.Converter;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.model.RectEntity;

public class RectConverter implements Converter<Rect, RectEntity> {

	@Override
	public RectEntity convertModelToEntity(ConverterService converterService, Context context, Rect model) {
		RectEntity rectEntity = new RectEntity();
		// Subtracting the image of zero turns each mapping into a pure length. With a mapping like
		// x→2x+10, a width of 5 gives 20-10=10 rather than 20. The cast to int truncates toward
		// zero.
		rectEntity.setX((int) (context.translateToBookX(model.left-context.translateToDeviceX(0)) - context.translateToBookX(0)));
		rectEntity.setY((int) (context.translateToBookY(model.top-context.translateToDeviceY(0)) - context.translateToBookY(0)));
		rectEntity.setWidth((int) (context.translateToBookX(model.width()) - context.translateToBookX(0)));
		rectEntity.setHeight((int) (context.translateToBookY(model.height()) - context.translateToBookY(0)));
		return rectEntity;
	}

	@Override
	public Rect convertEntityToModel(ConverterService converterService, Context context, RectEntity entity) {
		Rect rect = new Rect();
		// Right and bottom are the translated origin plus the size scaled without offset. With
		// x→2x+10, x=3 and width=5 give left 16 and right 16+20-10=26.
		rect.set(context.translateToDeviceX(entity.getX()), context.translateToDeviceY(entity.getY()), context.translateToDeviceX(entity.getX()) + context.translateToDeviceX(entity.getWidth()) - context.translateToDeviceX(0), context.translateToDeviceY(entity.getY()) + context.translateToDeviceY(entity.getHeight())-context.translateToDeviceY(0));
		return rect;
	}
}
