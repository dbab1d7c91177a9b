/*
 * XStream mapping of a spine element: its id, toc and page-progression-direction attributes, plus
 * the repeated itemref children collected without a wrapper element.
 */
package com.welvitia.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("spine")
public class EPUBSpine {
    @XStreamAsAttribute
    @XStreamAlias("id")
    public String id;
    @XStreamAsAttribute
    @XStreamAlias("toc")
    public String toc;
    @XStreamAsAttribute
    @XStreamAlias("page-progression-direction")
    public String pageProgressionDirection;

    @XStreamImplicit(itemFieldName = "itemref")
    public List<EPUBSpineItemref> itemrefs;

    /**
     * Lazy cache of the linear subset, built once by getItemrefs.
     */
    private List<EPUBSpineItemref> linearItemrefs;


    /**
     * Returns only itemrefs whose linear attribute is absent or exactly "yes", so "no" and "YES"
     * are dropped. It is synchronized so that concurrent first calls build the cache once. Changes
     * made to itemrefs after the first call are not reflected.
     */
    public synchronized List<EPUBSpineItemref> getItemrefs() {
        if(linearItemrefs == null) {
            List<EPUBSpineItemref> linear = new ArrayList<>();
            if(itemrefs!=null) {

                for (EPUBSpineItemref itemref : itemrefs) {
                    if (itemref.linear == null || itemref.linear.equals("yes") )
                        linear.add(itemref);
                }
            }
            linearItemrefs = linear;
        }
        return linearItemrefs;
    }
}
