/*
 * Reads an XML file whose ean element carries a value attribute into an EPUBAlternates object.
 * fromXml takes the SAX path, where a handler writes each ean element it meets into one shared
 * result object. A missing file or any parse failure yields null. A second path maps the same
 * document through XStream using the class annotations.
 */
package com.welvitia.EPUB.parser;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@XStreamAlias("alternates")
public class EPUBAlternates {

	public static EPUBAlternates fromXml(String pathname) {
		return fromXmlUsingSax(pathname);
	}

	/**
	 * A missing file returns null with no output, while any other failure prints a stack trace and
	 * also returns null.
	 */
	private static EPUBAlternates fromXmlUsingSax(String pathname) {
		EPUBAlternates epubAlternates = null;
		try {
			// create a SAXParser object
			epubAlternates = new EPUBAlternates();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				// Turns off external entity loading; a factory that rejects these features keeps
				// its defaults and parsing goes on.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// parser does not support these features
			}
			SAXParser parser = factory.newSAXParser();

			File file = new File(pathname);
			if (!file.exists()) {
				return null;
			}
			DefaultHandler handler = new EPUBAlternateParser(epubAlternates);
			try (FileInputStream in = new FileInputStream(pathname)) {
				parser.parse(in, handler);
			}
		} catch (Exception e) {
			e.printStackTrace();
			epubAlternates = null;
		}
		return epubAlternates;
	}

	/**
	 * Any exception, a missing file included, returns null without a stack trace.
	 */
	private static EPUBAlternates fromXmlUsingDom(String pathname) {
		try {
			XStream xstream = new XStream(new DomDriver());
			xstream.processAnnotations(EPUBAlternates.class);
			EPUBAlternates alternates = (EPUBAlternates) xstream
					.fromXML(new FileInputStream(pathname));
			return alternates;
		} catch (Exception e) {
			return null;
		}
	}

	@XStreamAlias("ean")
	public EPUBAlternatesEAN ean;

	/**
	 * Matches on qName because the default factory is not namespace-aware, so localname may be
	 * empty.
	 */
	private static class EPUBAlternateParser extends DefaultHandler {

		// The Handler for SAX Events.
		private final EPUBAlternates epubAlternates;
		private final String EAN_TAG = "ean";

		// =========================================================== //
		// Constructor
		// =========================================================== //
		public EPUBAlternateParser(final EPUBAlternates epubAlternates) {
			this.epubAlternates = epubAlternates;
		}

		// ===========================================================
		// Overridden methods of DefaultHandler
		// ===========================================================

		@Override
		public void startElement(String uri, String localname,
								 String qName, Attributes attributes) throws SAXException {

			// A later ean element replaces an earlier one, so the last in the file wins; a missing
			// value attribute leaves value null.
			if (qName.equalsIgnoreCase(EAN_TAG)) {
				EPUBAlternatesEAN ean = new EPUBAlternatesEAN();
				ean.value = attributes.getValue("value");
				epubAlternates.ean = ean;
			}
		}
	}

}
