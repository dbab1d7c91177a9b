/*
 * Reads a table-of-contents XML file into an ordered list of pages, then links those pages into a
 * chapter tree. fromXml drives a SAX handler that builds one page per page element and takes its
 * title from the text of an inner description element. The handler appends each page to the list
 * at that page's end tag. Only after the whole file is read does verifyTOC number the pages,
 * record the deepest level, collect chapters and attach children to parents. getClosestChapter and
 * getPageAt then read the finished lists.
 */
package com.welvitia.EPUB.parser;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@XStreamAlias("toc")
public class EPUBToc {
    /**
     * Pages in document order; stays null when the file has no pages element.
     */
    @XStreamAlias("pages")
    public List<EPUBTocPage> pages;
    @XStreamOmitField
    private int maxLevel = 1;
    @XStreamOmitField
    private List<EPUBTocPage> chapters;

    public static EPUBToc fromXml(String xmlPath) {
        return fromXmlUsingSax(xmlPath);
    }

    private static class EPUBTocParser extends DefaultHandler {

        private final EPUBToc epubToc;

        private final String PAGES_COLLECTION_TAG = "pages";
        private final String PAGE_TAG = "page";
        private final String PAGE_DESCRIPTION_TAG = "description";

        private boolean inDescription = false;

        private EPUBTocPage cachedTocPage;

        public EPUBTocParser(EPUBToc epubToc) {
            this.epubToc = epubToc;
        }

        @Override
        public void startElement(String nameSpaceURI, String localName, String qName, Attributes attrs) throws SAXException {
            if(qName.equalsIgnoreCase(PAGES_COLLECTION_TAG)) {
                epubToc.pages = new ArrayList<>();
            }

            if(qName.equalsIgnoreCase(PAGE_TAG)) {
                EPUBTocPage page = new EPUBTocPage();
                page.idref = attrs.getValue("idref"); //$NON-NLS-1$
                page.realPage = attrs.getValue("page"); //$NON-NLS-1$
                page.displayPage = attrs.getValue("name"); //$NON-NLS-1$
                // A missing or non-numeric level throws NumberFormatException out of parse, and
                // fromXmlUsingSax then returns null.
                page.level = Integer.parseInt(attrs.getValue("level")); //$NON-NLS-1$
                page.idref_parent = attrs.getValue("idparent"); //$NON-NLS-1$
                // Only the exact string "true" marks a page as in the table; a missing istoc
                // attribute throws and the whole load returns null.
                page.inToc = attrs.getValue("istoc").equals("true");

                cachedTocPage = page;
                cachedTocPage.title = "";
            }

            if(qName.equalsIgnoreCase(PAGE_DESCRIPTION_TAG)) {
                inDescription = true;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if(qName.equalsIgnoreCase(PAGE_TAG)) {
                // A page read before any pages element meets a null list here; the exception makes
                // the load return null.
                epubToc.pages.add(cachedTocPage);
                inDescription = false;
            }

            if(qName.equalsIgnoreCase(PAGE_DESCRIPTION_TAG)) {
                inDescription = false;
            }
        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            // Every chunk is appended, so a description delivered in several chunks is kept whole.
            if(inDescription) {
                String value = new String(ch, start, length);
                cachedTocPage.title = (cachedTocPage.title == null ? "" : cachedTocPage.title) + value;
            }
        }
    }

    private static EPUBToc fromXmlUsingSax(String tocXml) {
        try {
            EPUBToc epubToc = new EPUBToc();
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // Both features are off, so the parser does not fetch external entities that the file
            // declares.
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            EPUBTocParser xmlHandler = new EPUBTocParser(epubToc);
            try(FileInputStream in = new FileInputStream(tocXml)) {
                saxParser.parse(in, xmlHandler);
            }
            // Parent lookups search the full list, so linking has to wait until every page is
            // read; a parent may come before or after its child.
            verifyTOC(epubToc);
            return epubToc;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static void verifyTOC(EPUBToc epubToc) {
        if(epubToc != null && epubToc.pages != null) {
            epubToc.chapters = new ArrayList<>();
            // Example: A(level 1, istoc true), B(level 2, idparent A) and C(level 3, idparent B)
            // give page numbers 0, 1 and 2, maxLevel 3, chapters [A] and the chain A, B, C. An
            // idparent that matches no idref leaves the page unattached.
            for(int i = 0; i < epubToc.pages.size(); ++i) {
                EPUBTocPage page = epubToc.pages.get(i);
                page.setPageNb(i);
                epubToc.maxLevel = Math.max(epubToc.maxLevel, page.level.intValue());
                if(page.level.intValue() == 1 && page.inToc) {
                    epubToc.chapters.add(page);
                }
                if(page.idref_parent != null) {
                    EPUBTocPage parent = epubToc.getPageByIdref(page.idref_parent);
                    if(parent != null) {
                        parent.addChildPage(page);
                    }
                }
            }
        }
    }

    public EPUBTocPage getPageByIdref(String idref) {
        if(pages != null) {
            for(EPUBTocPage page : pages) {
                if(page.idref.equals(idref)) {
                    return page;
                }
            }
        }
        return null;
    }

    /**
     * XStream fills pages from the annotated field, and the omitted fields come from verifyTOC.
     * Only a missing file is caught here.
     */
    private static EPUBToc fromXmlUsingDom(String tocXml) {
        try {
            XStream xStream = new XStream(new DomDriver());
            xStream.processAnnotations(EPUBToc.class);
            xStream.processAnnotations(EPUBTocPage.class);

            EPUBToc toc = (EPUBToc) xStream.fromXML(new FileInputStream(tocXml));
            verifyTOC(toc);
            return toc;
        } catch(FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Finds the top-level chapter above the page at pageIndex. When openChap is set and that
     * chapter's children are open, it returns a neighbouring chapter: the previous one if prev is
     * set and i > 0, otherwise the next one if there is one. So chapters [A, B, C] with top A and
     * prev set give B. Any exception gives null.
     */
    public EPUBTocPage getClosestChapter(int pageIndex, boolean prev, boolean openChap) {
        try {
            EPUBTocPage topParent = getPageAt(pageIndex).getTopChapterParent();
            if(openChap && topParent.isChildrenOpen()) {
                for(int i = 0; i < chapters.size(); i++) {
                    if(chapters.get(i).equals(topParent)) {
                        if(prev && i > 0) {
                            return chapters.get(i - 1);
                        } else if(i < (chapters.size() - 1)) {
                            return chapters.get(i + 1);
                        }
                    }
                }
            }
        } catch(Exception e) {

        }
        return null;
    }

    /**
     * An index out of range or a null list gives null instead of throwing.
     */
    public EPUBTocPage getPageAt(int index) {
        try {
            return pages.get(index);
        } catch(Exception e) {

        }
        return null;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public List<EPUBTocPage> getChapters() {
        return chapters;
    }
}
