/*
 * XStream mapping of an EPUB spine element: its id, page-progression-direction and toc attributes,
 * with each itemref child collected into itemrefs. getItemrefs filters these down to the linear
 * ones and caches the result.
 */
package com.welvitia.v9.legacy.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

/**
 * Balise spine du fichier opf
 */
@XStreamAlias("spine")
public class EPUBSpine
{
	@XStreamAlias("id")
	@XStreamAsAttribute
	public String id;

	@XStreamAlias("page-progression-direction")
	@XStreamAsAttribute
	public String pageProgressionDirection;

	@XStreamAlias("toc")
	@XStreamAsAttribute
	public String toc;

	@XStreamImplicit(itemFieldName = "itemref")
	public List<EPUBSpineItemref> itemrefs;
	/**
	 * Liste des Item ref linéaires.
	 */
	private List<EPUBSpineItemref> linearItemrefs;

	/**
	 * Renvoi la liste des itemrefs linéaires
	 */
	public List<EPUBSpineItemref> getItemrefs()
	{
		// Built on the first call and then kept, so later changes to itemrefs are not reflected.
		if (linearItemrefs == null)
		{
			linearItemrefs = new ArrayList<EPUBSpineItemref>();
			if (itemrefs != null)
			{
				for (EPUBSpineItemref i : itemrefs)
				{
					// A missing linear attribute counts as linear; otherwise only the exact value
					// "yes" qualifies, so "no" and "YES" are left out.
					if (i.linear == null || i.linear.equals("yes")) //$NON-NLS-1$
						linearItemrefs.add(i);
				}
			}
		}
		return linearItemrefs;
	}

}
