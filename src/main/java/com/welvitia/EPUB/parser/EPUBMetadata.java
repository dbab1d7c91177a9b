/*
 * Maps a package metadata element through XStream: each repeated Dublin Core element, link or meta
 * is gathered into its own list, and a few Dublin Core kinds are left out. The rendition getters
 * look up the first meta whose property matches and turn its text into an enum constant, giving
 * null when no such meta exists.
 */
package com.welvitia.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.List;

@XStreamAlias("metadata")
public class EPUBMetadata {

	@XStreamImplicit(itemFieldName = "dc:creator")
	public List<EPUBMetadataDCElement> creators;

	/**
	 * XStream skips omitted fields, so the content of these elements is not kept on the object.
	 */
	@XStreamOmitField
	@XStreamAlias("dc:coverage")
	private Object coverages;

	@XStreamImplicit(itemFieldName = "dc:date")
	public List<EPUBMetadataDCElement> dates;

	@XStreamImplicit(itemFieldName = "dc:description")
	public List<EPUBMetadataDCElement> descriptions;

	@XStreamOmitField
	@XStreamAlias("dc:format")
	private Object formats;

	@XStreamImplicit(itemFieldName = "dc:identifier")
	public List<EPUBMetadataDCElement> identifiers;

	@XStreamImplicit(itemFieldName = "dc:language")
	public List<EPUBMetadataDCElement> languages;

	@XStreamImplicit(itemFieldName = "link")
	public List<EPUBMetadataLink> link;

	@XStreamImplicit(itemFieldName = "meta")
	public List<EPUBMetadataMeta> meta;

	@XStreamImplicit(itemFieldName = "dc:publisher")
	public List<EPUBMetadataDCElement> publishers;

	@XStreamOmitField
	@XStreamAlias("dc:relation")
	private Object relations;

	@XStreamImplicit(itemFieldName = "dc:rights")
	public List<EPUBMetadataDCElement> rights;

	@XStreamOmitField
	@XStreamAlias("dc:source")
	private Object sources;

	@XStreamOmitField
	@XStreamAlias("dc:subject")
	private Object subjects;

	@XStreamImplicit(itemFieldName = "dc:title")
	public List<EPUBMetadataDCElement> titles;

	@XStreamImplicit(itemFieldName = "dc:type")
	public List<EPUBMetadataDCElement> types;

    /**
     * Java names cannot hold a hyphen, so the metadata spelling is kept as key next to the
     * constant name.
     */
    public enum EPUBRenditionLayout {
        reflowable("reflowable"),
        pre_paginated("pre-paginated");

        private final String key;

        EPUBRenditionLayout(final String key) {
            this.key = key;
        }

        public String getkey() {
            return key;
        }
    }

    /**
     * Constant names equal the metadata values, so valueOf can convert them directly; matching is
     * case-sensitive.
     */
    public enum EPUBRenditionOrientation {
        landscape,
        portrait,
        auto
    }

    public enum EPUBRenditionSpread {
        none,
        landscape,
        portrait,
        both,
        auto
    }

    public EPUBRenditionLayout getRenditionLayout() {
        EPUBMetadataMeta meta = getMetaByProperty("rendition:layout");
        if (meta != null) {
            // metadata values use the key form, e.g. "pre-paginated"
            for (EPUBRenditionLayout layout : EPUBRenditionLayout.values()) {
                // Matching by key first maps "pre-paginated" to pre_paginated; only if no key
                // matches does valueOf try the constant name, which accepts "pre_paginated" and
                // throws IllegalArgumentException for anything else.
                if (layout.getkey().equals(meta.value)) {
                    return layout;
                }
            }
            return EPUBRenditionLayout.valueOf(meta.value);
        } else {
            return null;
        }
    }

    /**
     * The first meta with the matching property wins. A null meta list yields null.
     */
    private EPUBMetadataMeta getMetaByProperty(String property) {
        if (meta == null) {
            return null;
        }
        for (EPUBMetadataMeta epubMetadataMeta : meta) {
            if (epubMetadataMeta.property != null && epubMetadataMeta.property.equals(property)) {
                return epubMetadataMeta;
            }
        }
        return null;
    }

	public EPUBRenditionOrientation getRenditionOrientation() {
		try {
			EPUBMetadataMeta meta = getMetaByProperty("rendition:orientation");
			// A missing meta throws NullPointerException and an unknown value throws
			// IllegalArgumentException; both are caught, so "Portrait" or no meta at all both give
			// null.
			return EPUBRenditionOrientation.valueOf(meta.value);
		} catch (Exception e) {
			return null;
		}
	}

	public EPUBRenditionSpread getRenditionSpread() {
		try {
			// Same lookup as orientation: "both" gives both, anything else gives null.
			EPUBMetadataMeta meta = getMetaByProperty("rendition:spread");
			return EPUBRenditionSpread.valueOf(meta.value);
		} catch (Exception e) {
			return null;
		}
	}
}
