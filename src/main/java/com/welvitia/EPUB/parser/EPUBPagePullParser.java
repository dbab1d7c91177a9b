/*
 * Walks an XHTML page with an XmlPullParser and hands two text buffers and the viewport size to
 * the given EPUBPageInfo. All text goes into the full buffer. Text is also added to the searchable
 * buffer only while search is on, and search is switched off inside head, meta, style, script,
 * audio and video.
 */
package com.welvitia.EPUB.parser;

import android.text.TextUtils;

import com.welvitia.EPUB.EPUBPageInfo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class EPUBPagePullParser {

	private StringBuffer buffer;
	private StringBuffer searchableContentBuffer;

	private final String METADATA = "meta";
	private final String HEAD = "head";
	private final String STYLE = "style";
	private final String SCRIPT = "script";
	private final String AUDIO = "audio";
	private final String VIDEO = "video";

	private boolean searchEnabled = false;
	/**
	 * When false, the page size has been read and opening tags no longer switch search off.
	 */
	private boolean fullParser = true;
	private boolean sizeInfoParsed = false;
	/**
	 * Counts open non-searchable tags so that search returns only when the outermost one closes.
	 */
	private int nonSearchableDepth = 0;
	private final EPUBPageInfo pageInfo;


	public EPUBPagePullParser(EPUBPageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public void setFullParser(boolean fullParser) {
		this.fullParser = fullParser;
	}

	public void parse(InputStream is) throws Exception {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// Namespace awareness makes getName return local names without prefixes.
		factory.setNamespaceAware(true);

		XmlPullParser xpp = factory.newPullParser();

		xpp.setInput(new InputStreamReader(is));
		int eventType = xpp.getEventType();
		boolean done = false;

		while (!done) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				buffer = new StringBuffer();
				searchableContentBuffer = new StringBuffer();
				break;

			case XmlPullParser.END_DOCUMENT:
				pageInfo.setContents(buffer.toString());
				pageInfo.setSearchableContents(searchableContentBuffer.toString());
				done = true;
				break;

			case XmlPullParser.START_TAG:
				String tagName = xpp.getName().toLowerCase();
				if (tagName.equalsIgnoreCase(METADATA)
						&& xpp.getAttributeValue(null, "name") != null
						&& xpp.getAttributeValue(null, "name")
								.equalsIgnoreCase("viewport")) {
					String content = xpp.getAttributeValue(null, "content");

					Pattern p = Pattern
							.compile("width=(\\d{1,4}.?\\d{1,4})");
					Matcher m = p.matcher(content);
					String width;
					String height;
					if (m.find()) {
						width = m.group(1);
						pageInfo.setWidth(Float.parseFloat(width));
						// A missing height becomes 0, while a missing width leaves both sizes
						// unset.
						height = "0";
						m = Pattern.compile("height=(\\d{1,4}.?\\d{1,4})").matcher(content);
						if (m.find()) {
							height = m.group(1);
						}
						pageInfo.setHeight(Float.parseFloat(height));
					}
					// This is set even when no width was found, so the light mode still starts
					// after any viewport tag.
					sizeInfoParsed = true;
				}
				// Once the size is read and full parsing is off, opening tags no longer disable
				// search. Closing the outermost such tag still re-enables it.
				if (isNonSearchableItem(tagName)) {
					nonSearchableDepth++;
				}
				if (!sizeInfoParsed || fullParser) {
					if (isNonSearchableItem(tagName)) {
						searchEnabled = false;
					}
				}
				break;

			case XmlPullParser.END_TAG:
				tagName = xpp.getName().toLowerCase();
				if (isNonSearchableItem(tagName)) {
					if (nonSearchableDepth > 0) {
						nonSearchableDepth--;
					}
					if (nonSearchableDepth == 0) {
						searchEnabled = true;
					}
				}
				if (tagName.equalsIgnoreCase("p")) {
					appendContent(buffer, "\n");
					appendContent(searchableContentBuffer, "\n");
				}
				break;

			case XmlPullParser.TEXT:
				// Strips control characters, which include newlines and tabs, as well as line and
				// paragraph separators; paragraph ends come back only as the "\n" added at </p>.
				String str = xpp.getText().replaceAll("[\\p{C}\\p{Zl}\\p{Zp}]", "");

				if (!TextUtils.isEmpty(str)) {
					if (searchEnabled) {
						appendContent(searchableContentBuffer, str);
					}
					appendContent(buffer, str);
				}
				break;

			default:
				break;
			}

			eventType = xpp.next();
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
