/*
 * Wraps the text of a mot element in value, because ToAttributedValueConverter maps the element
 * body onto that field.
 */
package com.welvitia.v9.legacy.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

@XStreamAlias("mot")
@XStreamConverter(value = ToAttributedValueConverter.class, strings = { "value" })
public class EPUBReaderRessourceMot
{
	public String value;
}
