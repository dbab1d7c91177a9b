/*
 * Link component holding visibility, a page and book EAN, a url, display text, a web flag and an
 * epub; getClassUid returns 84.
 */
package com.welvitia.documents.components;

import com.welvitia.EPUB.EpubModel;

public class LinkComponentModel extends AbstractComponentModel {

	public static int CLASS_UID = 84;
	
	public boolean	isVisible;
	public int		page;
	public String	epubEan;
	public String	url;
	public String	text;
	public boolean  isForWeb;
	public EpubModel epub;
	
	@Override
	public int getClassUid() {
		return CLASS_UID;
	}

}
