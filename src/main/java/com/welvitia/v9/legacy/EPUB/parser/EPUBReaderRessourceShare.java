/*
 * Wraps the text of a share element, which EPUBRessource compares with "mail" and "download" to
 * decide the sharing options.
 */
package com.welvitia.v9.legacy.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

@XStreamAlias("share")
@XStreamConverter(value = ToAttributedValueConverter.class, strings = { "value" })
public class EPUBReaderRessourceShare
{
	public String value;
}
