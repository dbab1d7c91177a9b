/*
 * One keyword element of a resource; ToAttributedValueConverter places the element's text content
 * into value.
 */
package com.welvitia.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

@XStreamAlias("mot")
@XStreamConverter(value = ToAttributedValueConverter.class, strings = { "value" })
public class EPUBReaderRessourceMot
{
	public String value;
}
