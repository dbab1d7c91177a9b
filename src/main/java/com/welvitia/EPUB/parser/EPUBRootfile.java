/*
 * XStream mapping of a rootfile element whose full-path and media-type attributes fill fullPath
 * and mediaType.
 */
package com.welvitia.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("rootfile")
public class EPUBRootfile {
    @XStreamAsAttribute
    @XStreamAlias("full-path")
    public String fullPath;

    @XStreamAsAttribute
    @XStreamAlias("media-type")
    public String mediaType;

}
