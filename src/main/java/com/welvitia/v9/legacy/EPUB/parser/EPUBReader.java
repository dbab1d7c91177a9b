/*
 * Holds a reader configuration read from an XML file as a list of navigation entries and a list of
 * metadata entries, each looked up by a key enum. fromXml passes the file through a SAX handler
 * that fills those public lists on a new instance, and it returns null if anything fails. getType
 * works out the textbook mode from the "textbook" metadata on its first call and caches it along
 * with the default open mode. getDefaultOpenMode is therefore only meaningful after getType or
 * isTypeOf has run.
 */
package com.welvitia.v9.legacy.EPUB.parser;

import com.welvitia.v9.utils.StringUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.converters.reflection.AbstractReflectionConverter;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@XStreamAlias("reader")
public class EPUBReader
{
	/**
	 * Every key is lowercase because the lookups lowercase the element's name before comparing, so
	 * a name such as "Reader-Toolbar-TOC" still matches toolbar_toc.
	 */
	public enum Reader_Navigation_Keys
	{
		toolbar_toc("reader-toolbar-toc"),
		toolbar_back("reader-toolbar-back"),
		toolbar_brightness("reader-toolbar-brightness"),
		toolbar_settings("reader-toolbar-settings"),
		toolbar_notes("reader-toolbar-notes"),
		toolbar_search("reader-toolbar-search"),
		toolbar_bookmarks("reader-toolbar-bookmarks"),
		toolbar_help("reader-toolbar-help");

		private final String key;

		private Reader_Navigation_Keys(final String key)
		{
			this.key = key;
		}

		public String getkey()
		{
			return key;
		}
	}

	public enum Reader_Metadata_Keys
	{
		textbook("textbook"),
		thumb_pattern("thumb-pattern"),
		credits("credits"),
		support("support"),
		bankResources("banque-ressources");

		private final String key;

		private Reader_Metadata_Keys(final String key)
		{
			this.key = key;
		}

		public String getkey()
		{
			return key;
		}
	}

	/**
	 * The modes are bit flags: TYPE_FXL | TYPE_WEB gives 3, which getType assigns when the
	 * textbook value is neither fxl nor web, while TYPE_NOT_SET marks a value not yet computed.
	 */
	public static final int TYPE_NOT_SET = 0;
	public static final int TYPE_FXL = 1;
	public static final int TYPE_WEB = 2;

	@XStreamAlias("navigation")
	public List<EPUBReaderNavigation> navigation;

	@XStreamAlias("metadata")
	public List<EPUBReaderMetadata> metadata;

	private int type;
	private int defaultOpenMode;

	// Constructors
	// ------------------------------------------------------------------------

	public EPUBReader()
	{
		super();
		type = TYPE_NOT_SET;
		defaultOpenMode = TYPE_NOT_SET;
	}

	// Instantiation
	// ------------------------------------------------------------------------

	public static EPUBReader fromXml(final String fileName)
	{
		return EPUBReader.fromXmlUsingSax(fileName);
	}

	private static EPUBReader fromXmlUsingSax(final String fileName)
	{
		try
		{
			final EPUBReader epubReader = new EPUBReader();

			final SAXParserFactory spf = SAXParserFactory.newInstance();
			final SAXParser sp = spf.newSAXParser();
			try (final InputStream is = new FileInputStream(fileName))
			{
				// The handler writes straight into epubReader, so the instance is complete once
				// parse returns, and try-with-resources closes the stream even if parsing throws.
				sp.parse(is, new EPUBReaderParser(epubReader));
			}

			return epubReader;
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("unused")
	private static EPUBReader fromXmlUsingDom(final String fileName)
	{
		EPUBReader epubReader;
		try
		{
			final XStream parser = new XStream(new DomDriver());
			parser.processAnnotations(EPUBReader.class);
			parser.processAnnotations(EPUBReaderNavigation.class);
			parser.processAnnotations(EPUBReaderMetadata.class);

			epubReader = (EPUBReader) parser.fromXML(new FileInputStream(fileName));
		}
		catch (final FileNotFoundException e)
		{
			return null;
		}
		// CHECKSTYLE IGNORE UnusedCatchParameter FOR NEXT 1 LINE
		catch (final AbstractReflectionConverter.UnknownFieldException e)
		{
			return null;
		}

		return epubReader;
	}

	// Parser
	// ------------------------------------------------------------------------

	public EPUBReaderNavigation getNavigationObjectByKey(Reader_Navigation_Keys key)
	{
		// The lookup is linear and returns the first entry whose lowercased name equals the key's
		// string, so later duplicates are ignored.
		for (EPUBReaderNavigation element : navigation)
		{
			if (element.name.toLowerCase().equals(key.getkey()))
			{
				return element;
			}
		}
		return null;
	}

	public EPUBReaderMetadata getMetadataObjectByKey(Reader_Metadata_Keys key)
	{
		if (metadata == null)
		{
			return null;
		}
		for (EPUBReaderMetadata element : metadata)
		{
			if (element.name.toLowerCase().equals(key.getkey()))
			{
				return element;
			}
		}
		return null;
	}

	public boolean hasBankResources()
	{
		// True only when the "banque-ressources" metadata exists and StringUtils does not consider
		// its text value null or blank.
		return !StringUtils.isNullOrBlank(getBankResources());
	}

	public String getBankResources()
	{
		EPUBReaderMetadata bankResources = getMetadataObjectByKey(Reader_Metadata_Keys.bankResources);

		if (bankResources == null)
		{
			return null;
		}
		else
		{
			return bankResources.value;
		}
	}

	// Utils, Getters, Setters
	// ------------------------------------------------------------------------

	public int getType()
	{
		// The textbook value picks the mode ignoring case: "FXL" gives 1, "web" gives 2 and any
		// other text gives 3, while a missing entry or value falls back to 1; every branch sets a
		// non-zero type, so this runs at most once.
		if (type == TYPE_NOT_SET)
		{

			EPUBReaderMetadata textbookMetaData = getMetadataObjectByKey(Reader_Metadata_Keys.textbook);
			if (textbookMetaData != null && textbookMetaData.value != null)
			{
				String textbookTypeStr = textbookMetaData.value;
				if (textbookTypeStr.equalsIgnoreCase("fxl"))
				{
					type = TYPE_FXL;
				}
				else if (textbookTypeStr.equalsIgnoreCase("web"))
				{
					type = TYPE_WEB;
				}
				else
				{
					type = TYPE_FXL | TYPE_WEB;
				}
			}
			else
			{
				type = TYPE_FXL;
			}

			// The default attribute wins when it says web or fxl, and an absent attribute copies
			// the computed type; other attribute text, or no textbook entry, leaves TYPE_NOT_SET.
			if (textbookMetaData != null)
			{
				if (textbookMetaData.defaultValue == null)
				{
					defaultOpenMode = type;
				}
				else if (textbookMetaData.defaultValue.equalsIgnoreCase("web"))
				{
					defaultOpenMode = TYPE_WEB;
				}
				else if (textbookMetaData.defaultValue.equalsIgnoreCase("fxl"))
				{
					defaultOpenMode = TYPE_FXL;
				}
			}
		}

		return type;
	}

	public int getDefaultOpenMode()
	{
		return defaultOpenMode;
	}

	public boolean isTypeOf(final int type)
	{
		// Tests that all requested bits are set: with type 3, isTypeOf(TYPE_WEB) computes 3 & 2 ==
		// 2 and is true, while with type 1 it computes 0 and is false.
		return (this.getType() & type) == type;
	}

	// Nested Classes
	// ------------------------------------------------------------------------

	private static class EPUBReaderParser extends DefaultHandler
	{
		/**
		 * The handler builds the lists as elements arrive: a navigation element starts a fresh
		 * list, each nav is appended to it, and each meta's text is gathered in cachedMetadata
		 * until its end tag appends it.
		 */
		private final EPUBReader epubReader;
		private EPUBReaderMetadata cachedMetadata;

		public EPUBReaderParser(final EPUBReader epubReader)
		{
			super();
			this.epubReader = epubReader;
		}

		private final String NAVIGATION_COLLECTION_TAG = "navigation";
		private final String NAVIGATION_TAG = "nav";
		private final String METADATA_COLLECTION_TAG = "metadata";
		private final String METADATA_TAG = "meta";

		private boolean inMeta = false;

		// External entities are never loaded
		@Override
		public InputSource resolveEntity(final String publicId, final String systemId)
		{
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
			throws SAXException
		{
			// Tags are matched on qName ignoring case, and a second navigation or metadata element
			// replaces the list built so far.
			if (qName.equalsIgnoreCase(NAVIGATION_COLLECTION_TAG))
			{
				epubReader.navigation = new ArrayList<EPUBReaderNavigation>();
			}

			if (qName.equalsIgnoreCase(NAVIGATION_TAG))
			{
				final EPUBReaderNavigation navTag = new EPUBReaderNavigation();
				navTag.name = attributes.getValue("name");
				// enabled is true only for the exact string "true", so "TRUE", another value or a
				// missing attribute all give false.
				navTag.enabled = "true".equals(attributes.getValue("enabled"));
				epubReader.navigation.add(navTag);
			}

			if (qName.equalsIgnoreCase(METADATA_COLLECTION_TAG))
			{
				epubReader.metadata = new ArrayList<EPUBReaderMetadata>();
			}

			if (qName.equalsIgnoreCase(METADATA_TAG))
			{
				final EPUBReaderMetadata metaTag = new EPUBReaderMetadata();
				metaTag.name = attributes.getValue("name");
				metaTag.defaultValue = attributes.getValue("default");
				cachedMetadata = metaTag;
				// The value starts empty rather than null, so a meta element with no text ends up
				// with "" and the text chunks below are appended to it.
				cachedMetadata.value = "";
				inMeta = true;
			}
		}

		@Override
		public void endElement(final String uri, final String localName, final String qName) throws SAXException
		{
			if (qName.equalsIgnoreCase(METADATA_TAG))
			{
				epubReader.metadata.add(cachedMetadata);
				cachedMetadata = null;
				inMeta = false;
			}
		}

		@Override
		public void characters(final char[] ch, final int start, final int length) throws SAXException
		{
			// A value is present for that meta tag
			if (inMeta)
			{
				final String buffer = new String(ch, start, length);
				// SAX may deliver one text node over several calls, so chunks are concatenated
				// rather than replaced: "fx" followed by "l" becomes "fxl".
				cachedMetadata.value = (cachedMetadata.value == null ? "" : cachedMetadata.value) + buffer;
			}
		}

	};

}
