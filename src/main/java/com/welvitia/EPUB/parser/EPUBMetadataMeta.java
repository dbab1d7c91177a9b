/*
 * Holds one metadata meta element, whose property EPUBMetadata matches to find rendition settings;
 * the converter puts the element's text in value and reads every other field from an attribute.
 */
package com.welvitia.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

@XStreamAlias("meta")
@XStreamConverter(value = ToAttributedValueConverter.class, strings = { "value" })
public class EPUBMetadataMeta {
	@XStreamAlias("id")
	@XStreamAsAttribute
	public String id;

	@XStreamAlias("property")
	@XStreamAsAttribute
	public String property;

	public String value;

	@XStreamAlias("refines")
	@XStreamAsAttribute
	public String refines;

	@XStreamAlias("scheme")
	@XStreamAsAttribute
	public String scheme;
}
