/*
 * Loads a resources XML file into EPUBRessource objects. Each object carries the id, href, type,
 * vignette and lien-page attributes, text fields for domain, subdomain, skill, legend and title,
 * and lists of keywords and shares. fromXml reads the file twice: a first pass only counts
 * ressource elements, and a second pass parses them, giving that count to the progress listener as
 * the total after each resource. On API 21 and later both passes use an XmlPullParser loop, and
 * below that the SAX handler. Both readers keep the last opened element name and append its
 * filtered text to the resource under construction. Failures are printed and become null, 0 or a
 * partial count.
 */
package com.welvitia.v9.legacy.EPUB.parser;

import android.os.Build;
import android.text.TextUtils;

import com.welvitia.v9.legacy.EPUB.EPUBManager;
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
 * Element ressources
 */
@XStreamAlias("ressources")
public class EPUBRessources {

    /**
     * Switch cases compare these values with a lowercased tag name, so they must stay lowercase.
     */
    private static final String RESSOURCES_COLLECTION_TAG = "ressources";
    private static final String RESSOURCE_TAG = "ressource";

    /** Informations de classement */
    private static final String RESSOURCE_DOMAIN_TAG = "domaine";
    private static final String RESSOURCE_SUBDOMAIN_TAG = "sous-domaine";
    private static final String RESSOURCE_SKILL_TAG = "competence";
    private static final String RESSOURCE_LEGEND_TAG = "legende";
    private static final String RESSOURCE_TITLE_TAG = "titre";

    /** Partage */
    private static final String RESSOURCE_SHARES_COLLECTION_TAG = "shares";
    private static final String RESSOURCE_SHARE_TAG = "share";

    /** Mots-clés */
    private static final String RESSOURCE_WORDS_COLLECTION_TAG = "mots-cles";
    private static final String RESSOURCE_WORD_TAG = "mot";

    /**
     * For XStream, resource elements sit directly under the root, with no wrapper element of their
     * own.
     */
    @XStreamImplicit
    public List<EPUBRessource> ressources;

    /**
     * Returns null when the file is missing or cannot be opened. The counting pass and this parse
     * open separate streams, and finally closes the one opened here whichever parser runs.
     */
    public static EPUBRessources fromXml(EPUBManager.OnProgressListener progressListener, String xmlPath) {
        if(!new File(xmlPath).exists()) {
            return null;
        }

        try {
            // On passe par une premiere lecture du fichier en comptant le nombre de ressources ...
            final int ressourceCount = getCountfromXml(xmlPath);

            // ... pour parser le fichier xml et mieux afficher la progression
            FileInputStream inputStream = new FileInputStream(xmlPath);

            try {
                // Pull parsing from API 21 (LOLLIPOP) upward and SAX below; both get the same
                // count and listener.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return fromXmlUsingPull(ressourceCount, progressListener, inputStream);
                } else {
                    return fromXmlUsingSax(ressourceCount, progressListener, inputStream);
                }
            } finally {
                try { inputStream.close(); } catch(IOException ignored) { }
            }
        } catch(FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counts ressource elements with the parser that suits the API level. A missing file, a file
     * that cannot be opened or a failed SAX parse gives 0.
     */
    public static int getCountfromXml(String xmlPath) {
        if(!new File(xmlPath).exists()) {
            return 0;
        }

        try {
            FileInputStream inputStream = new FileInputStream(xmlPath);

            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return getCountFromXmlUsingPull(inputStream);
                } else {
                    return getCountFromXmlUsingSax(inputStream);
                }
            } finally {
                try { inputStream.close(); } catch(IOException ignored) { }
            }
        } catch(FileNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Maps the file in one step through the XStream annotations; any exception, including a
     * missing file, gives null.
     */
    private static EPUBRessources fromXmlUsingDom(String xmlPath) {
        try {
            XStream xStream = new XStream(new DomDriver());
            xStream.processAnnotations(EPUBRessources.class);
            return (EPUBRessources) xStream.fromXML(new FileInputStream(xmlPath));
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Builds one EPUBRessource between each ressource start tag and end tag and collects them in
     * the shared EPUBRessources.
     */
    public static class EPUBRessourcesParser extends DefaultHandler {

        private final EPUBRessources epubRessources;

        /**
         * Defaults to 1, so a listener still gets a non-zero total when setTotalCount is never
         * called; setTotalCount(0) passes 0 through.
         */
        private int totalCount = 1;

        private EPUBManager.OnProgressListener progressListener;

        /**
         * Reset at the ressources start tag and raised at each ressource end tag, so resources are
         * numbered from 1.
         */
        private int parsedCount;

        /**
         * The resource under construction; null outside a ressource element, so characters drops
         * any text found there.
         */
        private EPUBRessource cachedMetadata;
        /**
         * Holds the last opened element and is cleared at end tags. Text that follows a closing
         * tag is therefore ignored until the next start tag.
         */
        private String currentTag = "";

        /**
         * When true, attributes and text are skipped and only empty resource objects are created,
         * so the list size is the count.
         */
        private boolean parseCount = false;

        public EPUBRessourcesParser(EPUBRessources epubRessources) {
            this.epubRessources = epubRessources;
        }

        public void setProgressListener(EPUBManager.OnProgressListener progressListener) {
            this.progressListener = progressListener;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public void setParseCount(boolean parseCount) {
            this.parseCount = parseCount;
        }

        @Override
        public void startElement(String nameSpaceURI, String localName, String qName, Attributes attrs) throws SAXException {
            // Lowercased so that the switch in characters matches the lowercase tag constants.
            currentTag = qName.toLowerCase();

            if(qName.equalsIgnoreCase(RESSOURCES_COLLECTION_TAG)) {
                // The list exists only once the ressources element starts; a ressource end tag
                // before it throws on add, and the parse returns null, or 0 when counting.
                epubRessources.ressources = new ArrayList<>();
                parsedCount = 0;
            }

            if(qName.equalsIgnoreCase(RESSOURCE_TAG)) {
                EPUBRessource metadata = new EPUBRessource();

                // Les attributs ne sont lus que si on ne veut pas seulement le décompte des ressources
                if(!parseCount) {
                    metadata.id = attrs.getValue("id");
                    metadata.href = attrs.getValue("href");
                    metadata.type = attrs.getValue("type");
                    metadata.vignette = attrs.getValue("vignette");
                    metadata.lienPage = attrs.getValue("lien-page");
                }

                cachedMetadata = metadata;
            }

            if(qName.equalsIgnoreCase(RESSOURCE_SHARES_COLLECTION_TAG)) {
                // The shares and keywords lists are created only by their wrapper elements, so
                // share or mot text outside such a wrapper throws on add and the whole parse
                // fails. In counting mode text is skipped, so these lists go unused.
                cachedMetadata.shares = new ArrayList<>();
            }

            if(qName.equalsIgnoreCase(RESSOURCE_WORDS_COLLECTION_TAG)) {
                cachedMetadata.motsCles = new ArrayList<>();
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Null here, while the pull reader uses an empty string; both mean no element is open.
            currentTag = null;
            if(qName.equalsIgnoreCase(RESSOURCE_TAG)) {
                // Example: with a counted total of 3, the listener receives (1, 3), (2, 3) and (3,
                // 3).
                parsedCount++;
                epubRessources.ressources.add(cachedMetadata);
                cachedMetadata = null;

                if(progressListener != null) {
                    progressListener.updateProgress(parsedCount, totalCount);
                }
            }
        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            if(currentTag != null && !parseCount) {
                // Removes control and format characters (\p{C}, which includes newlines and tabs)
                // and line and paragraph separators, but keeps ordinary spaces, so "\n  Maths\t"
                // becomes "  Maths".
                String value = new String(ch, start, length).replaceAll("[\\p{C}\\p{Zl}\\p{Zp}]", "");
                // Text is kept only inside a resource, and chunks made only of removed characters
                // are dropped.
                if(cachedMetadata != null && !TextUtils.isEmpty(value)) {
                    switch(currentTag.toLowerCase()) {
                        // Construction du tag domaine
                        case RESSOURCE_DOMAIN_TAG: {
                            // The string fields are built with +=, so text split over several
                            // characters calls is joined back together.
                            cachedMetadata.domaine += value;
                            break;
                        }
                        // Construction du tag sous-domaine
                        case RESSOURCE_SUBDOMAIN_TAG: {
                            cachedMetadata.sousDomaine += value;
                            break;
                        }
                        // Construction du tag competence
                        case RESSOURCE_SKILL_TAG: {
                            cachedMetadata.competence += value;
                            break;
                        }
                        // Construction du tag legende
                        case RESSOURCE_LEGEND_TAG: {
                            cachedMetadata.legende += value;
                            break;
                        }
                        // Construction du tag titre
                        case RESSOURCE_TITLE_TAG: {
                            cachedMetadata.titre += value;
                            break;
                        }
                        // Construction du tag mot
                        case RESSOURCE_WORD_TAG: {
                            // Each non-empty text chunk inside a mot element adds its own keyword
                            // entry, unlike the string fields, which join their chunks.
                            EPUBReaderRessourceMot sharedWord = new EPUBReaderRessourceMot();
                            sharedWord.value = value;
                            cachedMetadata.motsCles.add(sharedWord);
                            break;
                        }
                        // Construction du tag share
                        case RESSOURCE_SHARE_TAG: {
                            // Shares follow the same rule of one entry per chunk as keywords.
                            EPUBReaderRessourceShare sharedMetadata = new EPUBReaderRessourceShare();
                            sharedMetadata.value = value;
                            cachedMetadata.shares.add(sharedMetadata);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Full parse of a stream that the caller opens and closes; any parser or handler exception is
     * printed and gives null.
     */
    public static EPUBRessources fromXmlUsingSax(int totalCount, EPUBManager.OnProgressListener progressListener, InputStream inputStream) {
        try {
            EPUBRessources epubRessources = new EPUBRessources();
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            SAXParser saxParser = saxParserFactory.newSAXParser();
            EPUBRessourcesParser xmlHandler = new EPUBRessourcesParser(epubRessources);
            xmlHandler.setParseCount(false);
            xmlHandler.setTotalCount(totalCount);
            xmlHandler.setProgressListener(progressListener);
            // The progress listener is called on the calling thread during this call, once per
            // resource.
            saxParser.parse(inputStream, xmlHandler);

            return epubRessources;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counting pass: parseCount makes the handler skip attributes and text, and the result is the
     * size of the list filled at each ressource end tag. Failures give 0.
     */
    public static int getCountFromXmlUsingSax(InputStream inputStream) {
        try {
            EPUBRessources epubRessources = new EPUBRessources();
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            SAXParser saxParser = saxParserFactory.newSAXParser();
            EPUBRessourcesParser xmlHandler = new EPUBRessourcesParser(epubRessources);
            xmlHandler.setParseCount(true);
            saxParser.parse(inputStream, xmlHandler);

            return epubRessources.ressources.size();
        } catch(Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Pull-parser counterpart of the SAX handler. The list is created at START_DOCUMENT, so unlike
     * the SAX path it does not depend on a ressources root element, and attributes are always
     * read.
     */
    public static EPUBRessources fromXmlUsingPull(int totalCount, EPUBManager.OnProgressListener progressListener, InputStream inputStream) {
        try {
            EPUBRessources epubRessources = new EPUBRessources();
            EPUBRessource keywordRessource = null;
            String currentTag = "";

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces enabled, getName returns the local name without any prefix.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            // The reader decodes with the platform default charset, not with the encoding named in
            // the XML declaration.
            xpp.setInput(new InputStreamReader(inputStream));
            int eventType = xpp.getEventType();
            int parsedCount = 0;

            while(eventType != XmlPullParser.END_DOCUMENT) {
                switch(eventType) {
                    // On initialise la liste des metadata de ressources
                    case XmlPullParser.START_DOCUMENT: {
                        epubRessources.ressources = new ArrayList<>();
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        // End tags clear currentTag, so text after a closing tag is ignored until
                        // the next start tag, as in the SAX handler.
                        currentTag = xpp.getName().toLowerCase();

                        if(currentTag.equalsIgnoreCase(RESSOURCE_TAG)) {
                            EPUBRessource metadata = new EPUBRessource();

                            metadata.id = xpp.getAttributeValue(null, "id");
                            metadata.href = xpp.getAttributeValue(null, "href");
                            metadata.type = xpp.getAttributeValue(null, "type");
                            metadata.vignette = xpp.getAttributeValue(null, "vignette");
                            metadata.lienPage = xpp.getAttributeValue(null, "lien-page");

                            // keywordRessource plays the role that cachedMetadata plays in the SAX
                            // handler: the resource being built, null between resources.
                            keywordRessource = metadata;
                        }

                        // As in the SAX handler, share and mot text needs these lists; without
                        // them the add below throws and the method returns null.
                        if(currentTag.equalsIgnoreCase(RESSOURCE_SHARES_COLLECTION_TAG)) {
                            keywordRessource.shares = new ArrayList<>();
                        }

                        if(currentTag.equalsIgnoreCase(RESSOURCE_WORDS_COLLECTION_TAG)) {
                            keywordRessource.motsCles = new ArrayList<>();
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        currentTag = "";
                        if(xpp.getName().toLowerCase().equalsIgnoreCase(RESSOURCE_TAG)) {
                            // Progress is reported once per finished resource, just as in the SAX
                            // handler.
                            parsedCount++;
                            epubRessources.ressources.add(keywordRessource);
                            keywordRessource = null;

                            if(progressListener != null) {
                                progressListener.updateProgress(parsedCount, totalCount);
                            }
                        }
                        break;
                    }
                    case XmlPullParser.TEXT: {
                        String value = xpp.getText().replaceAll("[\\p{C}\\p{Zl}\\p{Zp}]", "");
                        // Indentation after a ressource start tag survives filtering as spaces but
                        // matches no case, so it is dropped; text after an end tag meets an empty
                        // currentTag and is skipped.
                        if(!TextUtils.isEmpty(currentTag) && keywordRessource != null && !TextUtils.isEmpty(value)) {
                            switch(currentTag.toLowerCase()) {
                                // Construction du tag domaine
                                case RESSOURCE_DOMAIN_TAG: {
                                    keywordRessource.domaine += value;
                                    break;
                                }
                                // Construction du tag sous-domaine
                                case RESSOURCE_SUBDOMAIN_TAG: {
                                    keywordRessource.sousDomaine += value;
                                    break;
                                }
                                // Construction du tag competence
                                case RESSOURCE_SKILL_TAG: {
                                    keywordRessource.competence += value;
                                    break;
                                }
                                // Construction du tag legende
                                case RESSOURCE_LEGEND_TAG: {
                                    keywordRessource.legende += value;
                                    break;
                                }
                                // Construction du tag titre
                                case RESSOURCE_TITLE_TAG: {
                                    keywordRessource.titre += value;
                                    break;
                                }
                                // Construction du tag mot
                                case RESSOURCE_WORD_TAG: {
                                    EPUBReaderRessourceMot sharedWord = new EPUBReaderRessourceMot();
                                    sharedWord.value = value;
                                    keywordRessource.motsCles.add(sharedWord);
                                    break;
                                }
                                // Construction du tag share
                                case RESSOURCE_SHARE_TAG: {
                                    EPUBReaderRessourceShare sharedMetadata = new EPUBReaderRessourceShare();
                                    sharedMetadata.value = value;
                                    keywordRessource.shares.add(sharedMetadata);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
                eventType = xpp.next();
            }

            // The list holds every completed resource in document order.
            return epubRessources;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counts ressource start tags. A parse error stops the loop but keeps the count so far, so a
     * file broken after five resources gives 5 rather than 0.
     */
    public static int getCountFromXmlUsingPull(InputStream inputStream) {
        int count = 0;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new InputStreamReader(inputStream));
            int eventType = xpp.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG && xpp.getName().toLowerCase().equalsIgnoreCase(RESSOURCE_TAG)) {
                    count++;
                }
                eventType = xpp.next();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return count;
    }

}
