/*
 * Converts an erase-tool shape to a ShapeEntity carrying a RubberEntity, and back. The inherited
 * basic conversion fills the rubber entity, while the converter service fills the common shape
 * fields.
 */
package com.welvitia.reader.annotations.converter.impl;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.Converter;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.model.RubberEntity;
import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.EraseToolShape;
import com.welvitia.reader.annotations.shape.Shape;

public class RubberConverter extends AbstractBasicConverter<EraseToolShape, RubberEntity> implements Converter<EraseToolShape, ShapeEntity> {

	@Override
	public ShapeEntity convertModelToEntity(ConverterService converterService, Context context, EraseToolShape shape) {
		RubberEntity rubberEntity = new RubberEntity();
		// The inherited four-argument overload copies the basic shape attributes into the rubber
		// entity before it is attached.
		super.convertModelToEntity(converterService, context, shape, rubberEntity);

		ShapeEntity entity = converterService.convertModelToEntity(context, shape, ShapeEntity.class, Shape.class);
		entity.setRubber(rubberEntity);
		return entity;
	}

	@Override
	public EraseToolShape convertEntityToModel(ConverterService converterService, Context context, ShapeEntity entity) {
		EraseToolShape rubber = new EraseToolShape();
		// entity.getRubber() must be non-null. Only the rubber part is read back, through the same
		// inherited overload in the reverse direction.
		super.convertEntityToModel(converterService, context, rubber, entity.getRubber());
		return rubber;
	}
}
