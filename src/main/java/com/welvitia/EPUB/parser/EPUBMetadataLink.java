/*
 * Holds one metadata link element read by XStream, which EPUBMetadata collects into its link list.
 */
package com.welvitia.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Attributes only; any absent attribute leaves its field null.
 */
@XStreamAlias("link")
public class EPUBMetadataLink {
	@XStreamAlias("id")
	@XStreamAsAttribute
	public String id;

	@XStreamAlias("href")
	@XStreamAsAttribute
	public String href;

	@XStreamAlias("rel")
	@XStreamAsAttribute
	public String rel;

	/**
	 * The alias binds the hyphenated XML name, since a Java field name cannot contain a hyphen.
	 */
	@XStreamAlias("media-type")
	@XStreamAsAttribute
	public String mediaType;

	@XStreamAlias("refines")
	@XStreamAsAttribute
	public String refines;
}
