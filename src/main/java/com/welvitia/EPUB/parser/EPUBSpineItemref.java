/*
 * XStream mapping of a spine itemref element; getPageSpread turns its space-separated properties
 * attribute into an EPUBPageSpread value.
 */
package com.welvitia.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("itemref")
public class EPUBSpineItemref {

    @XStreamAsAttribute
    @XStreamAlias("id")
    public String id;

    @XStreamAsAttribute
    @XStreamAlias("linear")
    public String linear;

    @XStreamAsAttribute
    @XStreamAlias("idref")
    public String idref;

    @XStreamAsAttribute
    @XStreamAlias("properties")
    public String properties;


    /**
     * Scans every token and keeps the last recognised one: "rendition:layout page-spread-left"
     * gives page_spread_left. A null properties throws inside the try and, like no match, yields
     * page_spread_no_spread. An empty token between double spaces also matches
     * page_spread_no_spread.
     */
    public EPUBPageSpread getPageSpread() {
        EPUBPageSpread result = null;
        try {
            String[] tab = properties.split(" ");
            for (String property : tab) {
                EPUBPageSpread found = EPUBPageSpread.getByKey(property);
                if (found != null)
                    result = found;
            }
        }
        catch (Exception e) {
            // no properties: no page spread
        }
        return result == null ? EPUBPageSpread.page_spread_no_spread : result;
    }


    /**
     * Maps property keys to spreads; page_spread_no_spread has the empty key and is also the
     * fallback.
     */
    public static enum EPUBPageSpread {
        page_spread_left("page-spread-left"),
        page_spread_right("page-spread-right"),
        page_spread_no_spread("");

        private String key;
        private EPUBPageSpread(String key) {
            this.key = key;
        }

        /**
         * Exact, case-sensitive match on the key; returns null when nothing matches.
         */
        public static EPUBPageSpread getByKey(String key) {

            for(EPUBPageSpread pageSpread : EPUBPageSpread.values()) {
                if(pageSpread.getkey().equals(key))
                    return pageSpread;
            }
            return null;
        }

        public String getkey() {
            return key;
        }

    }


}
