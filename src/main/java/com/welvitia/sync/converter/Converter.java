/*
 * Fixes the generic converter contract to this package's ConverterService and Context, so each
 * implementation only picks its model and entity types.
 */
package com.welvitia.sync.converter;

import com.welvitia.reader.annotations.converter.AbstractConverter;

public interface Converter<M,E> extends AbstractConverter<M,E,ConverterService,Context> {
}
