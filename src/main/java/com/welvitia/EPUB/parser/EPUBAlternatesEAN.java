/*
 * Holds an ean element's value attribute and splits it into a list.
 */
package com.welvitia.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.Arrays;
import java.util.List;

@XStreamAlias("ean")
public class EPUBAlternatesEAN {
	@XStreamAlias("value")
	@XStreamAsAttribute
	public String value;

	public List<String> asList() {
		// Splits on each single whitespace character, so "a  b" gives "a", "", "b".
		String[] alternates = value.split("\\s");
		return Arrays.asList(alternates);
	}
}
