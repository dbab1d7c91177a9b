/*
 * Specializes the generic converter registry to use Context for every conversion.
 */
package com.welvitia.v9.legacy.reader.annotations.converter;

public class ConverterService extends AbstractConverterService<Context> {
}
