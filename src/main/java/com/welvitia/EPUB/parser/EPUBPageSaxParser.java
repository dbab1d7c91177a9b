/*
 * SAX handler that collects a page's text into EPUBPageInfo and reads its viewport size, the same
 * way the pull-parser version does. searchEnabled starts false and turns on only when a head,
 * meta, style, script, audio or video tag closes at depth zero. In a typical page, closing </head>
 * enables search, so body text is searchable and head text is not.
 */
package com.welvitia.EPUB.parser;

import com.welvitia.EPUB.EPUBPageInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EPUBPageSaxParser extends DefaultHandler {
	
	private StringBuffer buffer;
	private StringBuffer searchableContentBuffer;
	
	private final String METADATA = "meta";
	private final String HEAD = "head";
	private final String STYLE = "style";
	private final String SCRIPT = "script";
	private final String AUDIO = "audio";
	private final String VIDEO = "video";

	private boolean searchEnabled = false;
	private boolean fullParser = true;
	private boolean sizeInfoParsed = false;
	private int nonSearchableDepth = 0;
	
	/**
	 * Compiled once per class rather than on every viewport tag. Because the dot is unescaped, a
	 * value needs at least two digits, so "width=600" gives 600.
	 */
	private static final Pattern WIDTH_PATTERN = Pattern.compile("width=(\\d{1,4}.?\\d{1,4})");
	private static final Pattern HEIGHT_PATTERN = Pattern.compile("height=(\\d{1,4}.?\\d{1,4})");
	private static final Pattern REPLACE_ALL_PATTERN = Pattern.compile("[\\p{C}\\p{Zl}\\p{Zp}]");
	
	private final EPUBPageInfo pageInfo;


	public EPUBPageSaxParser(EPUBPageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public void setFullParser(boolean fullParser) {
		this.fullParser = fullParser;
	}

	/**
	 * The buffers exist only from here on; appendContent skips null buffers before this point.
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		buffer = new StringBuffer();
		searchableContentBuffer = new StringBuffer();

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		pageInfo.setContents(buffer.toString());
		pageInfo.setSearchableContents(searchableContentBuffer.toString());
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
		super.processingInstruction(target, data);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Compares the qualified name while ignoring case, so a prefixed name such as "h:meta"
		// does not match.
		if (qName.equalsIgnoreCase(METADATA)
				&& attributes.getValue("name") != null
				&& attributes.getValue("name").equalsIgnoreCase("viewport")) {
			String content = attributes.getValue("content");
			Matcher m = WIDTH_PATTERN.matcher(content);
			String width;
			String height;
			if (m.find()) {
				width = m.group(1);
				pageInfo.setWidth(Float.parseFloat(width));
				height = "0";
				m = HEIGHT_PATTERN.matcher(content);
				if (m.find()) {
					height = m.group(1);
				}
				pageInfo.setHeight(Float.parseFloat(height));
			}
			sizeInfoParsed = true;
		}
		// After the viewport is read in light mode, opening tags stop toggling search, while
		// closing the outermost such tag in endElement still re-enables it.
		if (isNonSearchableItem(qName)) {
			nonSearchableDepth++;
		}
		// In light mode, after the size is known, only the depth count above still changes.
		if (sizeInfoParsed && !fullParser) {
			return;
		}
		if (isNonSearchableItem(qName)) {
			searchEnabled = false;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (isNonSearchableItem(qName)) {
			if (nonSearchableDepth > 0) {
				nonSearchableDepth--;
			}
			// Search returns only when the last open non-searchable tag has closed.
			if (nonSearchableDepth == 0) {
				searchEnabled = true;
			}
		}
		if (qName.equalsIgnoreCase("p")) {
			appendContent(buffer, "\n");
			appendContent(searchableContentBuffer, "\n");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split text across calls; each chunk is stripped and appended on its own.
		String str = new String(ch, start, length);
		Matcher matcher = REPLACE_ALL_PATTERN.matcher(str);
		str = matcher.replaceAll("");

		if (!str.isEmpty()) {
			if (searchEnabled) {
				appendContent(searchableContentBuffer, str);
			}
			appendContent(buffer, str);
		}

	}
	
	private void appendContent(StringBuffer buffer, String data) {
		if (buffer == null) {
			return;
		}
		
		buffer.append(data);
	}
	
	private boolean isNonSearchableItem(String itemName) {
		return itemName.equalsIgnoreCase(HEAD) || itemName.equalsIgnoreCase(METADATA)
				|| itemName.equalsIgnoreCase(STYLE) || itemName.equalsIgnoreCase(SCRIPT)
				|| itemName.equalsIgnoreCase(AUDIO) || itemName.equalsIgnoreCase(VIDEO);
	}
}
