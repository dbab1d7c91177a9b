/*
 * Holds one nav entry's name and enabled flag, both read from attributes of a nav element.
 */
package com.welvitia.v9.legacy.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("nav")
public class EPUBReaderNavigation
{
	@XStreamAlias("name")
	@XStreamAsAttribute
	public String name;

	@XStreamAlias("enabled")
	@XStreamAsAttribute
	public Boolean enabled;
}
