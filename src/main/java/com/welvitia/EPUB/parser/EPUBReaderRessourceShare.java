/*
 * One share element whose text lands in value; EPUBRessource compares it with "mail" and
 * "download" to enable attaching or downloading.
 */
package com.welvitia.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

@XStreamAlias("share")
@XStreamConverter(value = ToAttributedValueConverter.class, strings = { "value" })
public class EPUBReaderRessourceShare
{
	public String value;
}
