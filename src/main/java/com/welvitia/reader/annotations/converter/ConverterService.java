/*
 * A converter service whose conversions receive the coordinate Context.
 */
package com.welvitia.reader.annotations.converter;

public class ConverterService extends AbstractConverterService<Context> {
}
