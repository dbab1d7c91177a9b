package com.welvitia.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

import java.util.List;
import java.util.Locale;

/**
 * Element text goes into value and attributes into the other fields.
 */
@XStreamConverter(value = ToAttributedValueConverter.class, strings = { "value" })
public class EPUBMetadataDCElement {
	@XStreamAlias("id")
	@XStreamAsAttribute
	public String id;

	@XStreamAlias("dir")
	@XStreamAsAttribute
	public String dir;

	@XStreamAlias("xml:lang")
	@XStreamAsAttribute
	public String lang;

	public String value;

	// Prefers the element whose xml:lang has the same language as lang ("fr" for Locale.FRANCE).
	// Otherwise it returns the first element. It returns null for a null or empty list.
	public static EPUBMetadataDCElement getByLang(Locale lang,
												  List<EPUBMetadataDCElement> elements) {
		if (elements != null && elements.size() > 0) {
			for (EPUBMetadataDCElement element : elements) {
				if (element.lang != null
						&& Locale.forLanguageTag(element.lang).getLanguage().equals(lang.getLanguage())) {
					return element;
				}
			}
			return elements.get(0);
		}
		return null;
	}

}
