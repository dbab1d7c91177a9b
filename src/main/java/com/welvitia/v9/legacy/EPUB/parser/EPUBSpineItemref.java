package com.welvitia.v9.legacy.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Balise itemref de la balise spine
 * 
 */
@XStreamAlias("itemref")
public class EPUBSpineItemref
{
	@XStreamAlias("idref")
	@XStreamAsAttribute
	public String idref;

	@XStreamAlias("id")
	@XStreamAsAttribute
	public String id;

	@XStreamAlias("linear")
	@XStreamAsAttribute
	public String linear;

	@XStreamAlias("properties")
	@XStreamAsAttribute
	public String properties;



	/**
	 * The last space-separated token naming a left or right page spread decides; other tokens
	 * are skipped, so "page-spread-left foo" gives page_spread_left. Null properties throw, are
	 * caught and give page_spread_no_spread.
	 */
	public EPUBPageSpread getPageSpread()
	{
		EPUBPageSpread ret = null;
		try
		{
			String[] tab = properties.split(" "); //$NON-NLS-1$
			for (String s : tab)
			{
				EPUBPageSpread found = EPUBPageSpread.getByKey(s);
				if (found != null && found != EPUBPageSpread.page_spread_no_spread)
					ret = found;
			}
		}
		catch (Exception e)
		{

		}

		return ret != null ? ret : EPUBPageSpread.page_spread_no_spread;
	}

	public enum EPUBPageSpread
	{
		/**
		 * The empty key matches the empty tokens that split produces for consecutive spaces.
		 */
		page_spread_left("page-spread-left"), page_spread_right("page-spread-right"), page_spread_no_spread("");

		private final String key;

		EPUBPageSpread(String key)
		{
			this.key = key;
		}

		public static EPUBPageSpread getByKey(String key)
		{
			for (EPUBPageSpread value : values())
			{
				if (value.getkey().equals(key))
					return value;
			}
			return null;

		}

		public String getkey()
		{
			return key;
		}
	}
}
