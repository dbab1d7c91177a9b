/*
 * Converts a resource shape to a ShapeEntity whose shared fields come from the converter service
 * and whose resource sits in an attached ResourceEntity. The reverse direction rebuilds only the
 * resource.
 */
package com.welvitia.reader.annotations.converter.impl;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.Converter;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.model.ResourceEntity;
import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.ResourceShape;
import com.welvitia.reader.annotations.shape.Shape;

public class ResourceConverter implements Converter<ResourceShape, ShapeEntity> {

	@Override
	public ShapeEntity convertModelToEntity(ConverterService converterService, Context context, ResourceShape shape) {
		ResourceEntity resourceEntity = new ResourceEntity();
		// The resource entity is built first and attached only after the base conversion returns
		// the shape entity.
		resourceEntity.setResource(shape.getEntity());

		ShapeEntity entity = converterService.convertModelToEntity(context, shape, ShapeEntity.class, Shape.class);
		entity.setResource(resourceEntity);

		return entity;
	}

	@Override
	public ResourceShape convertEntityToModel(ConverterService converterService, Context context, ShapeEntity entity) {
		ResourceShape resourceShape = new ResourceShape();
		// Only the resource is copied back, and entity.getResource() must be non-null or this
		// throws.
		resourceShape.setEntity(entity.getResource().getResource());
		return resourceShape;
	}
}
