/*
 * AbstractConverter fixed to ConverterService and the coordinate Context.
 */
package com.welvitia.reader.annotations.converter;

public interface Converter<M, E> extends AbstractConverter<M, E, ConverterService, Context> {
}
