/*
 * Reads an EPUB package document into an object tree and answers lookups over its manifest and
 * spine. fromXml streams the file through a nested SAX handler that fills a fresh instance as
 * elements open and close, while fromXmlUsingDom maps the same fields through the XStream
 * annotations on the fields. Both loaders record the source path only after a successful read, and
 * getRootDirectory derives the base directory from it. Spine entries point at manifest items by
 * idref, so a spine position serves as a page number and links hrefs, ids and pages together.
 */
package com.welvitia.EPUB.parser;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@XStreamAlias("package")
public class EPUBPackageDocument {

    /**
     * XStream skips this field on read, and the SAX handler never assigns it.
     */
    @XStreamOmitField
    private Object guide;

    @XStreamAlias("manifest")
    public List<EPUBManifestItem> manifest;

    @XStreamAlias("metadata")
    public EPUBMetadata metadata;

    @XStreamAsAttribute
    @XStreamAlias("prefix")
    public String prefix;

    /**
     * The nested handler assigns this private field directly, which a member class may do; callers
     * reach it only through getSpineItems.
     */
    @XStreamAlias("spine")
    private EPUBSpine spine;

    @XStreamAsAttribute
    @XStreamAlias("unique-identifier")
    public String uniqueIdentifier;

    @XStreamAsAttribute
    @XStreamAlias("version")
    public String version;

    /**
     * Stays null on any instance not built by one of the loaders, which makes getRootDirectory
     * return null.
     */
    private String path;

    /**
     * Returns null after printing the stack trace when the file cannot be opened or parsed.
     */
    public static EPUBPackageDocument fromXml(String path) {
        return fromXmlUsingSax(path);
    }

    private static EPUBPackageDocument fromXmlUsingSax(String path) {

        try {
            // The handler fills this instance in place as events arrive; it is returned only if
            // parsing runs to the end.
            EPUBPackageDocument packageDocument = new EPUBPackageDocument();

            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Keep external entities from being resolved where the parser supports it
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            SAXParser saxParser = factory.newSAXParser();

            EPUBPackageDocumentParser handler = new EPUBPackageDocumentParser(packageDocument);

            // try-with-resources closes the stream even when parse throws.
            try (InputStream inputStream = new FileInputStream(path)) {
                saxParser.parse(inputStream, handler);
            }

            packageDocument.path = path;

            return packageDocument;
        }
        catch (Exception e) {
            // Any failure lands here and yields null. This includes parser setup, I/O, malformed
            // XML, or a runtime exception from the handler such as an item before its manifest.
            e.printStackTrace();
        }

        return null;
    }

    public static EPUBPackageDocument fromXmlUsingDom(String path) {

        try {
            XStream xstream = new XStream(new DomDriver());

            // Each class's annotations must be registered so that aliases like "package" and the
            // attribute mappings apply when elements are matched to types.
            xstream.processAnnotations(EPUBPackageDocument.class);
            xstream.processAnnotations(EPUBMetadata.class);
            xstream.processAnnotations(EPUBMetadataDCElement.class);
            xstream.processAnnotations(EPUBMetadataMeta.class);
            xstream.processAnnotations(EPUBMetadataLink.class);
            xstream.processAnnotations(EPUBManifestItem.class);
            xstream.processAnnotations(EPUBSpine.class);
            xstream.processAnnotations(EPUBSpineItemref.class);

            // NONE clears earlier permissions, so only null, primitives and the classes allowed
            // next can be created; a document naming any other type is rejected.
            xstream.addPermission(NoTypePermission.NONE);
            xstream.addPermission(NullPermission.NULL);
            xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
            xstream.allowTypes(new Class[] {
                    String.class,
                    ArrayList.class,
                    EPUBPackageDocument.class,
                    EPUBMetadata.class,
                    EPUBMetadataDCElement.class,
                    EPUBMetadataMeta.class,
                    EPUBMetadataLink.class,
                    EPUBManifestItem.class,
                    EPUBSpine.class,
                    EPUBSpineItemref.class
            });

            InputStream stream = new FileInputStream(path);

            EPUBPackageDocument packageDocument;
            // The stream is closed in finally whether or not conversion succeeds, and a failed
            // close is ignored.
            try {
                packageDocument = (EPUBPackageDocument) xstream.fromXML(stream);
            } finally {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            packageDocument.path = path;

            return packageDocument;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Finds the first manifest item whose properties contain "nav".
     */
    public EPUBManifestItem getTocItem() {
        return getManifestItem(null, null, "nav");
    }

    /**
     * Matches on an exact href only.
     */
    public EPUBManifestItem getTocResourceItem() {
        return getManifestItem(null, "toc_mini-ressources.html", null);
    }

    /**
     * Returns the first item, in manifest order, that satisfies any non-null argument. id and href
     * must match exactly, but properties matches by substring, so "nav" finds an item with
     * properties "nav scripted". All-null arguments give null. manifest must already be set, or
     * iteration throws NullPointerException.
     */
    public EPUBManifestItem getManifestItem(String id, String href, String properties) {

        for (EPUBManifestItem item : manifest) {

            if (id != null && item.id != null && item.id.equals(id)) {
                return item;
            }

            if (href != null && item.href != null && item.href.equals(href)) {
                return item;
            }

            if (properties != null && item.properties != null && item.properties.contains(properties)) {
                return item;
            }
        }

        return null;
    }

    public EPUBManifestItem getCoverItem() {
        return getManifestItem(null, null, "cover-image");
    }

    /**
     * An out-of-range index or a missing spine throws inside the try, so the method prints the
     * trace and returns null.
     */
    public EPUBManifestItem getManifestItem(int spineItemIndex) {
        try {
            EPUBSpineItemref spineItem = getSpineItems().get(spineItemIndex);
            return getManifestItem(spineItem.idref, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * spine must have been read; with no spine element this throws NullPointerException.
     */
    public List<EPUBSpineItemref> getSpineItems() {
        return spine.getItemrefs();
    }

    /**
     * Linear scan; a null idref never matches and gives null.
     */
    public EPUBSpineItemref getSpineItem(String idref) {

        for (EPUBSpineItemref item : getSpineItems()) {

            if (idref != null && item.idref != null && item.idref.equals(idref)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Resolves href to a manifest item, then that item's id to a spine position. The result is -1
     * when either lookup fails.
     */
    public int getPageNumberFromItemHref(String itemHref) {

        EPUBManifestItem manifestItem = getManifestItem(null, itemHref, null);

        if (manifestItem != null) {
            return getPageNumberFromManifestItem(manifestItem);
        }
        else {
            return -1;
        }
    }

    /**
     * With spine idrefs [intro, ch1, ch2] and item id "ch1", this returns 1. Every itemref reached
     * must carry an idref; an item with a null id never matches and yields -1.
     */
    public int getPageNumberFromManifestItem(EPUBManifestItem item) {
        for (int i = 0; i < getSpineItems().size(); i++) {

            EPUBSpineItemref itemRef = getSpineItems().get(i);

            if (itemRef.idref.equals(item.id)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * "OEBPS/content.opf" gives "OEBPS/" and a bare "content.opf" gives "". A null path makes new
     * File throw, which is caught and returns null.
     */
    public String getRootDirectory() {

        try {
            String parent = new File(path).getParent();
            return parent == null ? "" : parent + "/";
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * SAX handler that builds metadata entries on start tags, and commits the DC, meta and link
     * entries on end tags.
     */
    private static class EPUBPackageDocumentParser extends DefaultHandler {

        /**
         * These are final and initialised with literals, which makes them compile-time constants
         * usable as case labels.
         */
        private final String PACKAGE_TAG = "package";

        // Metadata
        private final String METADATA_COLLECTION_TAG = "metadata";
        private final String METADATA_META_TAG = "meta";
        private final String METADATA_LINK_TAG = "link";

        private final String METADATA_IDENTIFIER_TAG = "dc:identifier";
        private final String METADATA_TITLE_TAG = "dc:title";
        private final String METADATA_CREATOR_TAG = "dc:creator";
        private final String METADATA_PUBLISHER_TAG = "dc:publisher";
        private final String METADATA_RIGHTS_TAG = "dc:rights";
        private final String METADATA_LANGUAGE_TAG = "dc:language";

        // Manifest
        private final String MANIFEST_COLLECTION_TAG = "manifest";
        private final String MANIFEST_ITEM_TAG = "item";

        // Spine
        private final String SPINE_COLLECTION_TAG = "spine";
        private final String SPINE_ITEMREF_TAG = "itemref";

        /**
         * Name of the most recently opened element, lowercased; characters uses it to decide which
         * cached entry receives text.
         */
        private String currentTag = "";

        private final EPUBPackageDocument packageDocument;
        /**
         * Only one entry of each kind is open at a time; endElement commits it and then clears all
         * three.
         */
        private EPUBMetadataDCElement cachedMetadataDCElement;
        private EPUBMetadataLink cachedMetadataLink;
        private EPUBMetadataMeta cachedMetadataMeta;

        public EPUBPackageDocumentParser(EPUBPackageDocument packageDocument) {
            this.packageDocument = packageDocument;
        }

        @Override
        public void startElement(String uri, String localName, String tagName, Attributes attributes) throws SAXException {

            // The qualified name keeps its prefix, so DC elements are recognised only when written
            // with the literal "dc:" prefix.
            currentTag = tagName.toLowerCase();

            switch (tagName.toLowerCase()) {
                case PACKAGE_TAG:
                    packageDocument.uniqueIdentifier = attributes.getValue("unique-identifier");
                    packageDocument.version = attributes.getValue("version");
                    packageDocument.prefix = attributes.getValue("prefix");
                    break;

                // DC, meta and link elements are only collected if they appear after this start
                // tag, since their lists are created here and endElement adds to them.
                case METADATA_COLLECTION_TAG:
                    packageDocument.metadata = new EPUBMetadata();
                    packageDocument.metadata.identifiers = new ArrayList<>();
                    packageDocument.metadata.titles = new ArrayList<>();
                    packageDocument.metadata.creators = new ArrayList<>();
                    packageDocument.metadata.publishers = new ArrayList<>();
                    packageDocument.metadata.rights = new ArrayList<>();
                    packageDocument.metadata.languages = new ArrayList<>();
                    packageDocument.metadata.meta = new ArrayList<>();
                    packageDocument.metadata.link = new ArrayList<>();
                    break;

                // Metadata DC elements
                case METADATA_IDENTIFIER_TAG: case METADATA_TITLE_TAG: case METADATA_CREATOR_TAG:
                case METADATA_PUBLISHER_TAG: case METADATA_RIGHTS_TAG: case METADATA_LANGUAGE_TAG:
                    cachedMetadataDCElement = new EPUBMetadataDCElement();
                    cachedMetadataDCElement.id = attributes.getValue("id");
                    cachedMetadataDCElement.lang = attributes.getValue("xml:lang");
                    cachedMetadataDCElement.dir = attributes.getValue("dir");
                    break;

                case METADATA_META_TAG:
                    cachedMetadataMeta = new EPUBMetadataMeta();
                    cachedMetadataMeta.id = attributes.getValue("id");
                    cachedMetadataMeta.property = attributes.getValue("property");
                    break;

                case METADATA_LINK_TAG:
                    cachedMetadataLink = new EPUBMetadataLink();
                    cachedMetadataLink.id = attributes.getValue("id");
                    cachedMetadataLink.href = attributes.getValue("href");
                    break;

                case MANIFEST_COLLECTION_TAG:
                    packageDocument.manifest = new ArrayList<>();
                    break;

                // Requires the manifest start tag to have been seen first, otherwise manifest is
                // null.
                case MANIFEST_ITEM_TAG:
                    EPUBManifestItem newItem = new EPUBManifestItem();
                    newItem.id = attributes.getValue("id");
                    newItem.href = attributes.getValue("href");
                    newItem.properties = attributes.getValue("properties");
                    packageDocument.manifest.add(newItem);
                    break;

                case SPINE_COLLECTION_TAG:
                    packageDocument.spine = new EPUBSpine();
                    packageDocument.spine.id = attributes.getValue("id");
                    packageDocument.spine.toc = attributes.getValue("toc");
                    packageDocument.spine.itemrefs = new ArrayList<>();
                    break;

                // Requires the spine start tag first, since itemrefs is created there.
                case SPINE_ITEMREF_TAG:
                    EPUBSpineItemref itemref = new EPUBSpineItemref();
                    itemref.id = attributes.getValue("id");
                    itemref.idref = attributes.getValue("idref");
                    itemref.linear = attributes.getValue("linear");
                    itemref.properties = attributes.getValue("properties");
                    packageDocument.spine.itemrefs.add(itemref);
                    break;
            }
        }

        @Override
        public void endElement(String uri, String localName, String tagName) throws SAXException {

            // A DC, meta or link entry joins its list only when its element closes, after
            // characters has gathered its text.
            switch (tagName.toLowerCase()) {
                // Metadata DC elements
                case METADATA_IDENTIFIER_TAG:
                    packageDocument.metadata.identifiers.add(cachedMetadataDCElement);
                    break;
                case METADATA_TITLE_TAG:
                    packageDocument.metadata.titles.add(cachedMetadataDCElement);
                    break;
                case METADATA_CREATOR_TAG:
                    packageDocument.metadata.creators.add(cachedMetadataDCElement);
                    break;
                case METADATA_PUBLISHER_TAG:
                    packageDocument.metadata.publishers.add(cachedMetadataDCElement);
                    break;
                case METADATA_RIGHTS_TAG:
                    packageDocument.metadata.rights.add(cachedMetadataDCElement);
                    break;
                case METADATA_LANGUAGE_TAG:
                    packageDocument.metadata.languages.add(cachedMetadataDCElement);
                    break;

                case METADATA_META_TAG:
                    packageDocument.metadata.meta.add(cachedMetadataMeta);
                    break;

                case METADATA_LINK_TAG:
                    packageDocument.metadata.link.add(cachedMetadataLink);
                    break;
            }

            // Cleared on every end tag, including unrelated ones, so a stale entry can never
            // receive a later element's text.
            cachedMetadataLink = null;
            cachedMetadataMeta = null;
            cachedMetadataDCElement = null;
            // After any closing tag no case matches in characters, so text after a nested child
            // inside a DC element is not kept.
            currentTag = "";
        }

        @Override
        public void characters(char ch[], int start, int length) throws SAXException {
            if (currentTag == null) {
                return;
            }

            String value = new String(ch, start, length);

            // Only DC elements and meta gather text; text inside any other element is dropped.
            switch (currentTag.toLowerCase()) {
                case METADATA_IDENTIFIER_TAG: case METADATA_TITLE_TAG: case METADATA_CREATOR_TAG:
                case METADATA_PUBLISHER_TAG: case METADATA_RIGHTS_TAG: case METADATA_LANGUAGE_TAG:
                    // Each call appends to the value, since the text may arrive in several chunks.
                    cachedMetadataDCElement.value = cachedMetadataDCElement.value == null
                            ? value : cachedMetadataDCElement.value + value;
                    break;

                case METADATA_META_TAG:
                    cachedMetadataMeta.value = cachedMetadataMeta.value == null
                            ? value : cachedMetadataMeta.value + value;
                    break;
            }
        }
    }
}
