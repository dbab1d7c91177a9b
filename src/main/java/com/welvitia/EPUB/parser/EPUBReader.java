/*
 * Loads a reader configuration XML file into lists of navigation entries and metadata entries,
 * then answers lookups against them. fromXml streams the file through a SAX handler that fills a
 * fresh instance as elements arrive, while an XStream loader maps the same annotated classes from
 * a DOM. Lookups compare lowercased entry names with enum key strings. getType derives bit-flag
 * book types from the "textbook" metadata on its first call, caches them and also sets the default
 * open mode, so getDefaultOpenMode reports TYPE_NOT_SET until getType or isTypeOf has run.
 */
package com.welvitia.EPUB.parser;

import com.welvitia.utils.StringUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.converters.reflection.AbstractReflectionConverter;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
	 * Navigation entry names, each mapped to the lowercase string compared with a nav element's
	 * name attribute.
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
		
		private String key;
		private Reader_Navigation_Keys(String key)
		{
			this.key = key;
		}
		
		public String getkey()
		{
			return key;
		}
	}
	
	/**
	 * Metadata entry names, each mapped to the lowercase string compared with a meta element's
	 * name attribute.
	 */
	public enum Reader_Metadata_Keys
	{
		textbook("textbook"),
		thumb_pattern("thumb-pattern"),
		credits("credits"),
		support("support"),
		bankResources("banque-ressources");
		
		private String key;
		
		private Reader_Metadata_Keys(String key)
		{
			this.key = key;
		}
		
		public String getkey()
		{
			return key;
		}
	}
	
	public static final int TYPE_NOT_SET = 0;
	/**
	 * Types are bit flags so a mixed book can hold both: TYPE_FXL | TYPE_WEB is 3, and
	 * TYPE_NOT_SET (0) marks that getType has not derived a value yet.
	 */
	public static final int TYPE_FXL = 1 << 0;
	public static final int TYPE_WEB = 1 << 1;
	
	/**
	 * Cache filled by getType on its first call.
	 */
	private int type = TYPE_NOT_SET;
	/**
	 * Written only inside getType, and only when a textbook entry exists; otherwise it stays
	 * TYPE_NOT_SET.
	 */
	private int defaultOpenMode = TYPE_NOT_SET;
	
	@XStreamAlias("metadata")
	public List<EPUBReaderMetadata> metadata;
	
	@XStreamAlias("navigation")
	public List<EPUBReaderNavigation> navigation;
	
	/**
	 * Returns null when the file cannot be opened or parsed, because the SAX loader catches every
	 * exception.
	 */
	public static EPUBReader fromXml(String filePath)
	{
		return fromXmlUsingSax(filePath);
	}
	
	private static EPUBReader fromXmlUsingSax(String path)
	{
		try
		{
			EPUBReader epubReader = new EPUBReader();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			try (FileInputStream in = new FileInputStream(path))
			{
				// The handler writes straight into epubReader; try-with-resources closes the
				// stream even when parsing throws.
				parser.parse(in, new EPUBReaderParser(epubReader));
			}
			return epubReader;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Collection tags create fresh lists, nav elements are added at once from their attributes,
	 * and a meta element is held in cachedMetadata while its text arrives, then appended at its
	 * closing tag. Tags match case-insensitively on the full qName, so a prefixed name such as
	 * "x:nav" does not match.
	 */
	private static class EPUBReaderParser extends DefaultHandler
	{
		private final String NAVIGATION_COLLECTION_TAG = "navigation", NAVIGATION_TAG = "nav";
		private final String METADATA_COLLECTION_TAG = "metadata", METADATA_TAG = "meta";
		
		private EPUBReader epubReader;
		private EPUBReaderMetadata cachedMetadata;
		
		private boolean inMeta = false;
		
		public EPUBReaderParser(EPUBReader epubReader)
		{
			this.epubReader = epubReader;
		}
		
		// External entities are never loaded
		@Override
		public InputSource resolveEntity(String publicId, String systemId)
		{
			return new InputSource(new StringReader(""));
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			if (qName.equalsIgnoreCase(NAVIGATION_COLLECTION_TAG))
			{
				// A second navigation element replaces the list, dropping entries gathered under
				// an earlier one.
				epubReader.navigation = new ArrayList<EPUBReaderNavigation>();
			}
			
			if (qName.equalsIgnoreCase(NAVIGATION_TAG))
			{
				EPUBReaderNavigation nav = new EPUBReaderNavigation();
				nav.name = attributes.getValue("name");
				// Compared case-sensitively, so only the exact string "true" enables the entry.
				nav.enabled = attributes.getValue("enabled").equals("true");
				// Requires a navigation collection tag to have opened earlier, since the list is
				// created there.
				epubReader.navigation.add(nav);
			}
			
			if (qName.equalsIgnoreCase(METADATA_COLLECTION_TAG))
			{
				epubReader.metadata = new ArrayList<EPUBReaderMetadata>();
			}
			
			if (qName.equalsIgnoreCase(METADATA_TAG))
			{
				EPUBReaderMetadata meta = new EPUBReaderMetadata();
				meta.name = attributes.getValue("name");
				meta.defaultValue = attributes.getValue("default");
				cachedMetadata = meta;
				// Starting from an empty string lets every characters call append, including the
				// first.
				cachedMetadata.value = "";
				inMeta = true;
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			if (qName.equalsIgnoreCase(METADATA_TAG))
			{
				// SAX may split element text across several characters calls, so the value is
				// complete only here.
				epubReader.metadata.add(cachedMetadata);
				cachedMetadata = null;
				inMeta = false;
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			if (inMeta)
			{
				String chars = new String(ch, start, length);
				// Text is kept untrimmed, so surrounding whitespace stays in the value that
				// getType compares.
				cachedMetadata.value = (cachedMetadata.value == null ? "" : cachedMetadata.value) + chars;
			}
		}
	}
	
	/**
	 * Maps the XML onto the annotated classes with XStream; a missing file or an element with no
	 * matching field gives null, while other XStream errors propagate.
	 */
	private static EPUBReader fromXmlUsingDom(String path)
	{
		try
		{
			XStream xstream = null;
			
			xstream = new XStream(new DomDriver());
			xstream.processAnnotations(EPUBReader.class);
			xstream.processAnnotations(EPUBReaderNavigation.class);
			xstream.processAnnotations(EPUBReaderMetadata.class);
			
			return (EPUBReader) xstream.fromXML(new FileInputStream(path));
		}
		catch (FileNotFoundException | AbstractReflectionConverter.UnknownFieldException e)
		{
			return null;
		}
	}
	
	/**
	 * Return navigation bloc from specific key
	 * 
	 * @param key
	 *            The key to find inside the navigation tag
	 * @return null if not found
	 */
	public EPUBReaderNavigation getNavigationObjectByKey(Reader_Navigation_Keys key)
	{
		for (EPUBReaderNavigation nav : navigation)
		{
			// The stored name is lowercased first, so "Reader-Toolbar-TOC" matches toolbar_toc.
			if (nav.name.toLowerCase().equals(key.getkey()))
				return nav;
		}
		
		return null;
	}
	
	/**
	 * Return metadata bloc from specific key
	 * 
	 * @param key
	 *            The key to find inside the metadata tag
	 * @return null if not found
	 */
	public EPUBReaderMetadata getMetadataObjectByKey(Reader_Metadata_Keys key)
	{
		// Null when no metadata collection element was parsed.
		if (metadata == null)
			return null;
		
		for (EPUBReaderMetadata met : metadata)
		{
			if (met.name.toLowerCase().equals(key.getkey()))
				return met;
		}
		
		return null;
	}
	
	public boolean hasBankResources()
	{
		// True only when the bankResources entry exists and its text is neither null nor blank.
		return StringUtils.isNullOrBlank(getBankResources()) == false;
	}
	
	public String getBankResources()
	{
		EPUBReaderMetadata metadata = getMetadataObjectByKey(Reader_Metadata_Keys.bankResources);
		
		if (metadata == null)
		{
			return null;
		}
		else
		{
			return metadata.value;
		}
	}
	
	/**
	 * 
	 * @return the {@link #type} of book
	 */
	public int getType()
	{
		// Derived once; later calls return the cached flags.
		if (type == TYPE_NOT_SET)
		{
			EPUBReaderMetadata textbook = getMetadataObjectByKey(Reader_Metadata_Keys.textbook);
			
			if (textbook == null || textbook.value == null)
			{
				// With no textbook entry or text, the book counts as fixed layout.
				type = TYPE_FXL;
			}
			else
			{
				String textbookValue = textbook.value;
				
				if (textbookValue.equalsIgnoreCase("fxl"))
				{
					type = TYPE_FXL;
				}
				else if (textbookValue.equalsIgnoreCase("web"))
				{
					type = TYPE_WEB;
				}
				else
				// mixed mode
				{
					// Any other value, for example "mixed", sets both flags: 1 | 2 = 3.
					type = TYPE_FXL | TYPE_WEB;
				}
			}
			
			if (textbook != null)
			{
				// Without a default attribute the open mode follows the type, so a mixed book gets
				// mode 3; a default that is neither "web" nor "fxl" leaves it TYPE_NOT_SET.
				if (textbook.defaultValue == null)
				{
					defaultOpenMode = type;
				}
				else if (textbook.defaultValue.equalsIgnoreCase("web"))
				{
					defaultOpenMode = TYPE_WEB;
				}
				else if (textbook.defaultValue.equalsIgnoreCase("fxl"))
				{
					defaultOpenMode = TYPE_FXL;
				}
			}
		}

		return type;
	}
	
	public int getDefaultOpenMode()
	{
		// Meaningful only after getType has run.
		return defaultOpenMode;
	}
	
	/**
	 * 
	 * @param typeToCheck
	 * @return If you pass TYPE_FXL and {@link #getType()} return {@link #TYPE_FXL} this will return true.<br/>
	 *         If same for {@link #getType()} return {@link #TYPE_WEB} this will return false.
	 */
	public boolean isTypeOf(int typeToCheck)
	{
		// Checks that every bit of typeToCheck is set: for a mixed book (3), isTypeOf(TYPE_WEB)
		// gives 3 & 2 = 2, true; for a fixed-layout book (1), 1 & 2 = 0, false.
		return (getType() & typeToCheck) == typeToCheck;
	}
}
