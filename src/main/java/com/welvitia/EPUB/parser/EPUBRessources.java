/*
 * Loads a list of resource entries from an XML file. Each entry has attributes (id, href, type,
 * vignette, lien-page) and child text: titre, legende, domaine, sous-domaine and competence, plus
 * the mots-cles and shares collections. fromXml reads the file twice: a first pass counts the
 * ressource elements so that the second, full pass can report progress as parsed/total to an
 * OnProgressListener. Both passes use an XmlPullParser on API 21 (Lollipop) and above, and a SAX
 * parser with the nested EPUBRessourcesParser handler below that. Parse failures are printed and
 * turned into a null result or a count of 0 rather than thrown.
 */
package com.welvitia.EPUB.parser;

import android.os.Build;
import android.text.TextUtils;

import com.welvitia.EPUB.EPUBManager.OnProgressListener;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The XStream alias maps a root element named ressources to this class; only the XStream-based
 * loading path relies on these annotations.
 */
@XStreamAlias("ressources")
public class EPUBRessources {

    /**
     * Element names are matched case-insensitively, and child text tags are compared after
     * lower-casing the tag, so these constants must stay lower case to ever match.
     */
    private static final String RESSOURCES_COLLECTION_TAG = "ressources";
    private static final String RESSOURCE_TAG = "ressource";
    private static final String RESSOURCE_TITLE_TAG = "titre";
    private static final String RESSOURCE_SUBDOMAIN_TAG = "sous-domaine";
    private static final String RESSOURCE_DOMAIN_TAG = "domaine";
    private static final String RESSOURCE_SHARE_TAG = "share";
    private static final String RESSOURCE_WORD_TAG = "mot";
    private static final String RESSOURCE_LEGEND_TAG = "legende";
    private static final String RESSOURCE_SKILL_TAG = "competence";
    private static final String RESSOURCE_SHARES_COLLECTION_TAG = "shares";
    private static final String RESSOURCE_WORDS_COLLECTION_TAG = "mots-cles";

    @XStreamImplicit
    public List<EPUBRessource> ressources;

    /**
     * Returns null when the file is missing, cannot be opened, or the chosen parser fails. The
     * count pass opens its own stream, so the file is read in full twice. If that pass fails,
     * totalNumber is 0 and the listener then receives calls such as updateProgress(1, 0).
     */
    public static EPUBRessources fromXml(OnProgressListener listener, String xmlFilePath) {
        File xmlFile = new File(xmlFilePath);
        if (!xmlFile.exists())
            return null;

        EPUBRessources result;
        try {
            int totalNumber = EPUBRessources.getCountfromXml(xmlFilePath);
            FileInputStream inputStream = new FileInputStream(xmlFilePath);
            //pull parser on Lollipop and above, SAX parser otherwise
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                result = fromXmlUsingPull(totalNumber,listener,inputStream);
            else
                result = fromXmlUsingSax(totalNumber,listener,inputStream);
            // Closing is best-effort; the result is already built, so a close error does not
            // change it.
            try { inputStream.close(); } catch (IOException ignored) { }

        } catch (FileNotFoundException pException) {
            pException.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Counts ressource elements without keeping their content, returning 0 for a missing or
     * unreadable file; fromXml uses this as the progress denominator.
     */
    public static int getCountfromXml(String xmlFilePath) {
        File xmlFile = new File(xmlFilePath);
        if (!xmlFile.exists())
            return 0;
        int resultNb = 0;
        try {
            FileInputStream inputStream = new FileInputStream(xmlFilePath);
            if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP)
                resultNb = getCountFromXmlUsingPull(inputStream);
            else
                resultNb = getCountFromXmlUsingSax(inputStream);
            try { inputStream.close(); } catch (IOException ignored) { }

        } catch (FileNotFoundException pException) {
            pException.printStackTrace();
            resultNb = 0;
        }
        return resultNb;
    }


    /**
     * Maps the whole document in memory through the XStream annotations of this class. Any
     * exception, including a missing file, yields null.
     */
    private static EPUBRessources fromXmlUsingDom(String xmlFilePath) {
        EPUBRessources result;
        try {
            XStream xstream = new XStream(new DomDriver());
            xstream.processAnnotations(EPUBRessources.class);
            result =  (EPUBRessources) xstream.fromXML(new FileInputStream(xmlFilePath));
        } catch (Exception e) {
            result= null;
        }
        return result;
    }

    /**
     * Fills a fresh result through the handler in full mode (parseCount false), with the expected
     * total for progress. The caller owns and closes inputStream. Any parser or handler exception
     * gives null, so a partly filled result is never returned.
     */
    public static EPUBRessources fromXmlUsingSax(int totalNumber, OnProgressListener listener, InputStream inputStream) {
        EPUBRessources resut = null;
        try {
            resut = new EPUBRessources();
            SAXParserFactory pSaxParserFactory = SAXParserFactory.newInstance();
            SAXParser pSaxParser = pSaxParserFactory.newSAXParser();
            EPUBRessourcesParser pXmlHandler = new EPUBRessourcesParser(resut);
            pXmlHandler.setParseCount(false);
            pXmlHandler.setTotalCount(totalNumber);
            pXmlHandler.setProgressListener(listener);
            // parse
            pSaxParser.parse(inputStream, pXmlHandler);
        } catch (Exception pException) {
            pException.printStackTrace();
            resut = null;
        }
        return resut;
    }

    /**
     * Runs the same handler in count mode, where it still adds one empty EPUBRessource per
     * ressource element, so the list size is the count. If no ressources element appears, the list
     * stays null; the exception from size() is caught and 0 is returned, as for any parse error.
     */
    public static int getCountFromXmlUsingSax(InputStream inputStream) {
        try {
            EPUBRessources resut = new EPUBRessources();
            SAXParserFactory pSaxParserFactory = SAXParserFactory.newInstance();
            SAXParser pSaxParser = pSaxParserFactory.newSAXParser();
            EPUBRessourcesParser pXmlHandler = new EPUBRessourcesParser(resut);
            pXmlHandler.setParseCount(true);
            // parse
            pSaxParser.parse(inputStream, pXmlHandler);
            return resut.ressources.size();
        } catch (Exception pException) {
            pException.printStackTrace();
            return 0;
        }
    }

    /**
     * START_TAG opens a ressource or one of its collections and records the current tag. TEXT
     * appends cleaned text to the matching field. END_TAG clears the tag and, for ressource,
     * stores the entry and reports progress. Returns null on any exception.
     */
    public static EPUBRessources fromXmlUsingPull(int totalNumber, OnProgressListener listener, InputStream inputStream) {
        EPUBRessources resut;
        try {
            resut = new EPUBRessources();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            // InputStreamReader without a charset decodes with the platform default encoding, not
            // the encoding named in the XML declaration.
            Reader stringStream = new InputStreamReader(inputStream);
            xpp.setInput(stringStream);
            int eventType = xpp.getEventType();
            // Holds the last opened element and is cleared on end tags, so text after a
            // closing tag is ignored until the next start tag.
            String currentTag = "";
            EPUBRessource currentRessource = null;
            int i_parsed = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The list exists even for a document with no ressource, so callers get an
                        // empty list rather than null.
                        resut.ressources = new ArrayList<>();
                        break;
                    case XmlPullParser.TEXT:
                        String label = xpp.getText();
                        // Strips control and format characters (\p{C}) and line or paragraph
                        // separators, but not ordinary spaces. A text event of "\n  Atlas" becomes
                        // "  Atlas", while one of only "\n\t" becomes empty and is skipped below.
                        label = label.replaceAll("[\\p{C}\\p{Zl}\\p{Zp}]", "");
                        if(TextUtils.isEmpty(currentTag))
                            break;
                        // Text outside a ressource element, or blank after cleaning, is ignored.
                        if(currentRessource == null  || TextUtils.isEmpty(label))
                            break;
                        // Text may arrive in several events. String fields accumulate with +=,
                        // while each event under mot or share becomes its own list entry; those
                        // lists must already exist from their mots-cles or shares start tag.
                        switch (currentTag.toLowerCase()) {
                            case RESSOURCE_TITLE_TAG:
                                currentRessource.titre += label;
                                break;
                            case RESSOURCE_LEGEND_TAG:
                                currentRessource.legende += label;
                                break;
                            case RESSOURCE_WORD_TAG:
                                EPUBReaderRessourceMot currentMot = new EPUBReaderRessourceMot();
                                currentMot.value = label;
                                currentRessource.motsCles.add(currentMot);
                                break;
                            case RESSOURCE_DOMAIN_TAG:
                                currentRessource.domaine += label;
                                break;
                            case RESSOURCE_SUBDOMAIN_TAG:
                                currentRessource.sousDomaine += label;
                                break;
                            case RESSOURCE_SKILL_TAG:
                                currentRessource.competence += label;
                                break;
                            case RESSOURCE_SHARE_TAG:
                                EPUBReaderRessourceShare currentShare = new EPUBReaderRessourceShare();
                                currentShare.value = label;
                                currentRessource.shares.add(currentShare);
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTag = xpp.getName().toLowerCase();
                        currentTag = "";

                        // Only the closing ressource tag commits the entry, and progress counts
                        // committed entries: the third closed ressource of 10 reports
                        // updateProgress(3, 10).
                        if (endTag.equalsIgnoreCase(RESSOURCE_TAG)) {
                            i_parsed++;
                            //Add current ressource to the list
                            resut.ressources.add(currentRessource);
                            currentRessource = null;

                            if (listener != null)
                                listener.updateProgress(i_parsed, totalNumber);
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        String startTag = xpp.getName().toLowerCase();

                        // Attributes are looked up with no namespace; a missing attribute leaves
                        // its field null.
                        if (startTag.equalsIgnoreCase(RESSOURCE_TAG)) {
                            currentRessource = new EPUBRessource();
                            currentRessource.id = xpp.getAttributeValue(null, "id");
                            currentRessource.href = xpp.getAttributeValue(null, "href");
                            currentRessource.type = xpp.getAttributeValue(null, "type");
                            currentRessource.vignette = xpp.getAttributeValue(null, "vignette");
                            currentRessource.lienPage = xpp.getAttributeValue(null, "lien-page");
                        }
                        // A wrapper tag inside the current ressource creates that collection,
                        // replacing any earlier list for the same ressource.
                        if(startTag.equalsIgnoreCase(RESSOURCE_SHARES_COLLECTION_TAG)) {
                            currentRessource.shares = new ArrayList<>();
                        }
                        if(startTag.equalsIgnoreCase(RESSOURCE_WORDS_COLLECTION_TAG)) {
                            currentRessource.motsCles = new ArrayList<>();
                        }
                        // Set after the checks so that TEXT events know which field they feed
                        // until the next END_TAG clears it.
                        currentTag = startTag;
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception pException) {
            pException.printStackTrace();
            resut = null;
        }
        return resut;
    }

    /**
     * Counts start tags named ressource in any letter case anywhere in the document, ignoring
     * nesting and content.
     */
    public static int getCountFromXmlUsingPull(InputStream inputStream) {
        int result = 0;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            Reader stringStream = new InputStreamReader(inputStream);


            xpp.setInput(stringStream);

            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String startTag = xpp.getName().toLowerCase();

                        if (startTag.equalsIgnoreCase(RESSOURCE_TAG)) {
                            result++;
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception pException) {
            // keep the count reached before the error
            pException.printStackTrace();
        }
        return result;
    }




    /**
     * SAX counterpart of the pull loop, writing into the EPUBRessources passed in. It holds the
     * ressource under construction in cachedMetadata between startElement and endElement. In count
     * mode it only creates and commits empty entries.
     */
    public static class EPUBRessourcesParser extends DefaultHandler {
        private EPUBRessources epubRessources;
        private OnProgressListener progressListener;
        /**
         * Denominator passed to the listener; stays 1 unless setTotalCount is called.
         */
        private int totalCount = 1;
        private int parsedCount;
        private String currentTag = "";
        private EPUBRessource cachedMetadata;
        private boolean parseCount=false;

        public EPUBRessourcesParser(EPUBRessources epubRessources) {
            super();
            this.epubRessources = epubRessources;
        }

        public void setProgressListener(OnProgressListener progressListener) {
            this.progressListener = progressListener;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        // when true, only the ressources are counted, their content is skipped
        public void setParseCount(boolean parseCount) {
            this.parseCount = parseCount;
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            // The lower-cased name is what characters() compares with the tag constants.
            currentTag = qName.toLowerCase();

            // The ressources element creates the list that endElement adds to and resets the
            // progress count.
            if (qName.equalsIgnoreCase(RESSOURCES_COLLECTION_TAG)) {
                epubRessources.ressources = new ArrayList<>();
                parsedCount = 0;
            }
            if (qName.equalsIgnoreCase(RESSOURCE_TAG)) {
                EPUBRessource currentRessource = new EPUBRessource();
                // In count mode the attributes are skipped, but the empty entry is still committed
                // in endElement so that the list size gives the count.
                if(!parseCount) {
                    currentRessource.id = attributes.getValue("id");
                    currentRessource.href = attributes.getValue("href");
                    currentRessource.type = attributes.getValue("type");
                    currentRessource.vignette = attributes.getValue("vignette");
                    currentRessource.lienPage = attributes.getValue("lien-page");
                }
                cachedMetadata = currentRessource;
            }
            if(qName.equalsIgnoreCase(RESSOURCE_SHARES_COLLECTION_TAG)) {
                cachedMetadata.shares = new ArrayList<>();
            }
            if(qName.equalsIgnoreCase(RESSOURCE_WORDS_COLLECTION_TAG)) {
                cachedMetadata.motsCles = new ArrayList<>();
            }

        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            // Clearing the tag makes characters() ignore text between elements until the next
            // startElement.
            currentTag = null;
            if (qName.equalsIgnoreCase(RESSOURCE_TAG)) {
                parsedCount++;
                //Add current ressource to the list
                epubRessources.ressources.add(cachedMetadata);
                cachedMetadata = null;

                if (progressListener != null)
                    progressListener.updateProgress(parsedCount, totalCount);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            if (currentTag == null)
                return;
            // Count mode skips all text, so no field or list is touched.
            if(parseCount)
                return;
            String label = new String(ch, start, length);
            // Same cleaning as the pull path, so both parsers store the same text.
            label = label.replaceAll("[\\p{C}\\p{Zl}\\p{Zp}]", "");
            if(cachedMetadata ==null || TextUtils.isEmpty(label))
                return;
            // SAX may split one text node over several calls. String fields concatenate the
            // pieces, while each call under mot or share adds a separate entry.
            switch (currentTag.toLowerCase()) {
                case RESSOURCE_TITLE_TAG:
                    cachedMetadata.titre += label;
                break;
                case RESSOURCE_LEGEND_TAG:
                    cachedMetadata.legende += label;
                    break;
                case RESSOURCE_WORD_TAG:
                    EPUBReaderRessourceMot currentMot = new EPUBReaderRessourceMot();
                    currentMot.value = label;
                    cachedMetadata.motsCles.add(currentMot);
                    break;
                case RESSOURCE_DOMAIN_TAG:
                    cachedMetadata.domaine += label;
                    break;
                case RESSOURCE_SUBDOMAIN_TAG:
                    cachedMetadata.sousDomaine += label;
                    break;
                case RESSOURCE_SKILL_TAG:
                    cachedMetadata.competence += label;
                    break;
                case RESSOURCE_SHARE_TAG:
                    EPUBReaderRessourceShare currentShare = new EPUBReaderRessourceShare();
                    currentShare.value = label;
                    cachedMetadata.shares.add(currentShare);
                    break;

            }
        }
    }
}
