/*
 * Holds one meta entry: name and defaultValue come from attributes, and value holds the element's
 * text as filled by EPUBReader's SAX handler.
 */
package com.welvitia.v9.legacy.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

@XStreamAlias("meta")
@XStreamConverter(value = ToAttributedValueConverter.class, strings = { "value" })
public class EPUBReaderMetadata
{

	@XStreamAlias("name")
	@XStreamAsAttribute
	public String name;

	public String defaultValue;

	public String value;

}
