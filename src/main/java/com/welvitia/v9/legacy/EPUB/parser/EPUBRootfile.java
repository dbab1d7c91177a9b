/*
 * XStream mapping of an EPUB container rootfile element: its full-path and media-type attributes
 * land in fullPath and mediaType.
 */
package com.welvitia.v9.legacy.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("rootfile")
public class EPUBRootfile
{
	/**
	 * Attribut permettant de retrouver le fichier.
	 */
	@XStreamAsAttribute
	@XStreamAlias("full-path")
	public String fullPath;
	/**
	 * Media type
	 */
	@XStreamAsAttribute
	@XStreamAlias("media-type")
	public String mediaType;

}
