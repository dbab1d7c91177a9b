/*
 * Converts a resource shape to the shared ShapeEntity and back, keeping the resource in a nested
 * ResourceEntity. On the way out, the common shape fields come from the service converting the
 * same object as a plain Shape.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.Converter;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.model.ResourceEntity;
import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.ResourceShape;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class ResourceConverter implements Converter<ResourceShape, ShapeEntity> {

    @Override
    public ShapeEntity convertModelToEntity(ConverterService converterService, Context context, ResourceShape resourceShape) {
        ResourceEntity resourceEntity = new ResourceEntity();
        // The resource object is attached as is, not converted.
        resourceEntity.setResource(resourceShape.getEntity());
        // Converting the model as Shape fills the common fields. The resource sub-entity is
        // attached after that.
        ShapeEntity shapeEntity = converterService.convertModelToEntity(context, resourceShape, ShapeEntity.class, Shape.class);
        shapeEntity.setResource(resourceEntity);
        return shapeEntity;
    }

    @Override
    public ResourceShape convertEntityToModel(ConverterService converterService, Context context, ShapeEntity shapeEntity) {
        ResourceShape resourceShape = new ResourceShape();
        // Only the resource is read back. The shape entity must carry a resource sub-entity.
        resourceShape.setEntity(shapeEntity.getResource().getResource());
        return resourceShape;
    }

}
