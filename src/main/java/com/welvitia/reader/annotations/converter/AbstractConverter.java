/*
 * Two-way conversion between model M and entity E, given a service S and a context C.
 */
package com.welvitia.reader.annotations.converter;

public interface AbstractConverter<M, E, S extends AbstractConverterService, C> {

    M convertEntityToModel(S converterService, C context, E object);

    E convertModelToEntity(S converterService, C context, M object);

}
