/*
 * One reader navigation entry; XStream reads both name and enabled as attributes of a nav element.
 */
package com.welvitia.EPUB.parser;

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
