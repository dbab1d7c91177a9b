/*
 * One reader metadata entry: XStream takes name from an attribute and value from the element text,
 * while the SAX handler also fills defaultValue from the default attribute.
 */
package com.welvitia.EPUB.parser;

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
	
	public String value;
	
	public String defaultValue;
}
