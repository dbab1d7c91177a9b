/*
 * Reads a container XML file, collecting its version and xmlns attributes and the full-path of
 * each rootfile element, so getPackageDocumentHref can hand back the first path. The SAX handler
 * fills one shared EPUBContainer as start tags arrive. The rootfiles start tag creates the list
 * that later rootfile tags add to, so that order in the document is needed. A missing file or a
 * parse failure gives null, and an XStream path maps the same structure through annotations.
 */
package com.welvitia.EPUB.parser;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@XStreamAlias("container")
public class EPUBContainer {

	public static EPUBContainer fromXml(String pathname) {
		return fromXmlUsingSax(pathname);
	}

	/**
	 * The parser is built before the existence check; a missing file returns null without output,
	 * while other failures print a stack trace and return null.
	 */
	public static EPUBContainer fromXmlUsingSax(String pathname) {
		EPUBContainer epubContainer = null;
		try {
			// create a SAXParser object
			epubContainer = new EPUBContainer();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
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
			DefaultHandler handler = new EPUBContainerParser(epubContainer);
			try (FileInputStream in = new FileInputStream(pathname)) {
				parser.parse(in, handler);
			}
		} catch (Exception e) {
			e.printStackTrace();
			epubContainer = null;
		}
		return epubContainer;
	}

	/**
	 * Only a missing file is caught here and turned into null; XStream errors, which are runtime
	 * exceptions, reach the caller.
	 */
	public static EPUBContainer fromXmlUsingDom(String pathname) {
		try {
			XStream xstream = new XStream(new DomDriver());
			xstream.processAnnotations(EPUBContainer.class);
			xstream.processAnnotations(EPUBRootfile.class);
			FileInputStream in = new FileInputStream(pathname);
			try {
				EPUBContainer container = (EPUBContainer) xstream
						.fromXML(in);
				return container;
			} finally {
				try {
					in.close();
				} catch (IOException ignored) {
					// nothing to do
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	@XStreamAsAttribute
	@XStreamAlias("xmlns")
	public String xmlns;

	@XStreamAsAttribute
	@XStreamAlias("version")
	public String version;

	@XStreamAlias("rootfiles")
	private List<EPUBRootfile> rootfiles;

	private static class EPUBContainerParser extends DefaultHandler {

		// The Handler for SAX Events.
		private final EPUBContainer epubContainer;
		private final String CONTAINER_TAG = "container";
		private final String ROOTFILES_COLLECTION_TAG = "rootfiles";
		private final String ROTFILE_TAG = "rootfile";

		// =========================================================== //
		// Constructor
		// =========================================================== //
		public EPUBContainerParser(final EPUBContainer epubContainer) {
			this.epubContainer = epubContainer;
		}

		// ===========================================================
		// Overridden methods of DefaultHandler
		// ===========================================================

		@Override
		public void startElement(String uri, String localname,
								 String qName, Attributes attributes) throws SAXException {
			// Tag names are compared to qName case-insensitively; the default factory is not
			// namespace-aware, which also lets xmlns come through as an ordinary attribute.
			if (qName.equalsIgnoreCase(CONTAINER_TAG)) {
				this.epubContainer.version = attributes.getValue("version");
				this.epubContainer.xmlns = attributes.getValue("xmlns");
			}
			if (qName.equalsIgnoreCase(ROOTFILES_COLLECTION_TAG)) {
				// Each rootfiles start tag starts a fresh list, so entries collected under an
				// earlier rootfiles element are dropped.
				this.epubContainer.rootfiles = new ArrayList<>();
			}
			if (qName.equalsIgnoreCase(ROTFILE_TAG)) {
				EPUBRootfile rootFile = new EPUBRootfile();
				rootFile.fullPath = attributes.getValue("full-path");
				this.epubContainer.rootfiles.add(rootFile);
			}
		}
	}

	/**
	 * Returns the full-path of the first rootfile in document order, or null when the list is
	 * empty.
	 */
	public String getPackageDocumentHref() {
		for (EPUBRootfile rootfile : rootfiles) {
			return rootfile.fullPath;
		}
		return null;
	}
}
