/*
 * Declares two-way conversion between a model and an entity, given a service and a context.
 */
package com.welvitia.v9.legacy.reader.annotations.converter;

public interface AbstractConverter<M, E, S extends AbstractConverterService, C> {
    E convertModelToEntity(S converterService, C context, M model);

    M convertEntityToModel(S converterService, C context, E entity);
}
