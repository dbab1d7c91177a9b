/*
 * Holds one manifest item element, with every field read by XStream from the attribute of the same
 * name, and hyphenated names such as media-type mapped to camel-case fields.
 */
package com.welvitia.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("item")
public class EPUBManifestItem {
    @XStreamAlias("id")
    @XStreamAsAttribute
    public String id;

    @XStreamAlias("href")
    @XStreamAsAttribute
    public String href;

    @XStreamAlias("media-type")
    @XStreamAsAttribute
    public String mediaType;

    @XStreamAlias("properties")
    @XStreamAsAttribute
    public String properties;

    @XStreamAlias("fallback")
    @XStreamAsAttribute
    public String fallback;

    @XStreamAlias("media-overlay")
    @XStreamAsAttribute
    public String mediaOverlay;
}
