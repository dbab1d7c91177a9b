/*
 * A node of an EPUB table of contents, mapped to and from XML "page" elements by XStream
 * annotations. Pages form a tree: addChildPage links both directions, and getTopChapterParent
 * walks the parent links to the root. The open and added flags and the page number are runtime
 * state that is not read from the XML. Equality and hashing depend only on idref.
 */
package com.welvitia.v9.legacy.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("page")
public class EPUBTocPage {

    @XStreamOmitField
    private EPUBTocPage parentPage; // used to build the parent/child relation

    //id for current page
    @XStreamAlias("idref")
    @XStreamAsAttribute
    public String idref;

    //id for parent page
    @XStreamAlias("idparent")
    @XStreamAsAttribute
    public String idref_parent;

    //title of the page
    @XStreamAlias("description")
    public String title;

    //level of the element
    @XStreamAlias("level")
    @XStreamAsAttribute
    public Integer level;

    //page name displayed to the user
    @XStreamAlias("name")
    @XStreamAsAttribute
    public String displayPage;

    /**
     * Holds the "page" attribute, as distinct from the name shown to the user in displayPage.
     */
    @XStreamAlias("page")
    @XStreamAsAttribute
    public String realPage;

    @XStreamAlias("istoc")
    @XStreamAsAttribute
    public Boolean inToc;

    /**
     * Set at runtime, never by XStream.
     */
    @XStreamOmitField
    private Integer pageNb;

    /**
     * Created lazily by addChildPage, so the getter returns null for a page with no children.
     */
    private List<EPUBTocPage> childrenPages;

    /**
     * Call only after setPageNb; unboxing a null pageNb throws NullPointerException.
     */
    public int getPageNb() {
        return pageNb;
    }

    public void setPageNb(int pageNb) {
        this.pageNb = pageNb;
    }


    /**
     * Recurses up through parentPage until it reaches a page with no parent. For example, with A
     * holding B and B holding C, calling this on C returns A.
     */
    public EPUBTocPage getTopChapterParent(){
        if(this.parentPage != null){
            return parentPage.getTopChapterParent();
        }else{
            // this is the top
            return this;
        }
    }

    private boolean childrenOpen = false;

    private boolean childrenAdded = false;


    public EPUBTocPage getParentPage() {
        return parentPage;
    }

    private void setParentPage(EPUBTocPage parent) {
        this.parentPage = parent;
    }

    /**
     * The setter is private, so this method is the only way to set a parent. Adding the same page
     * twice lists it twice, and the last caller becomes its parent.
     */
    public void addChildPage(EPUBTocPage page){
        if(this.childrenPages == null) this.childrenPages = new ArrayList<EPUBTocPage>();
        childrenPages.add(page);

        page.setParentPage(this);
    }

    public List<EPUBTocPage> getChildrenPages(){
        return childrenPages;
    }

    public boolean isChildrenOpen() {
        return childrenOpen;
    }

    public void setChildrenOpen(boolean childrenOpen) {
        this.childrenOpen = childrenOpen;
    }

    public void setChildrenAdded(boolean childrenAdded) {
        this.childrenAdded = childrenAdded;
    }

    public boolean isChildrenAdded() {
        return childrenAdded;
    }

    /**
     * Two pages match when they have the same non-null idref. A page whose idref is null never
     * compares equal.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof EPUBTocPage){
            EPUBTocPage p = (EPUBTocPage)o;
            if(p.idref != null && p.idref.equals(this.idref)) return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: pages with equal idrefs share a hash, and a null idref hashes to 0.
        return idref != null ? idref.hashCode() : 0;
    }

    @Override
    public String toString() {
        return title + " (Page " + displayPage + " / Level " + level + ")";
    }
}
