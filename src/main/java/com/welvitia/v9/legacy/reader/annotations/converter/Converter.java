/*
 * Fixes the generic converter's service type to ConverterService and its context type to Context.
 */
package com.welvitia.v9.legacy.reader.annotations.converter;

public interface Converter<M, E> extends AbstractConverter<M, E, ConverterService, Context> {
}
