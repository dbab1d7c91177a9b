/*
 * A table-of-contents entry read by XStream from a page element's attributes and description
 * child. It adds in-memory parent and child links and display flags for an expandable outline.
 * addChildPage keeps the child list and the child's parent pointer in step, and
 * getTopChapterParent walks the parent pointers to the root. Equality and hashing use only idref.
 */
package com.welvitia.EPUB.parser;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("page")
public class EPUBTocPage {
    @XStreamAsAttribute
    @XStreamAlias("idref")
    public String idref;

    @XStreamAsAttribute
    @XStreamAlias("istoc")
    public Boolean inToc;

    @XStreamAsAttribute
    @XStreamAlias("idparent")
    public String idref_parent;

    @XStreamAsAttribute
    @XStreamAlias("page")
    public String realPage;

    @XStreamAsAttribute
    @XStreamAlias("name")
    public String displayPage;

    @XStreamAsAttribute
    @XStreamAlias("level")
    public Integer level;

    @XStreamAlias("description")
    public String title;

    /**
     * Not read from XML; set through setPageNb. getPageNb unboxes it, so calling it before
     * setPageNb throws NullPointerException.
     */
    @XStreamOmitField
    private Integer pageNb;

    @XStreamOmitField
    private EPUBTocPage parentPage;

    private List<EPUBTocPage> childrenPages;

    /**
     * Outline display flags, false by default and only stored here.
     */
    private boolean childrenOpen =false;
    private boolean childrenAdded =false;

    public int getPageNb() {
        return pageNb;
    }

    public void setPageNb(int pPageNb) {
        this.pageNb = pPageNb;
    }

    /**
     * Recurses up the parent links, and an entry without a parent returns itself. For child →
     * parent → root, calling this on child or parent returns root.
     */
    public EPUBTocPage getTopChapterParent() {
        if(parentPage !=null)
            return parentPage.getTopChapterParent();
        else
            return this;
    }

    public EPUBTocPage getParentPage() {
        return parentPage;
    }

    private void setParentPage(EPUBTocPage parentPage) {
        this.parentPage = parentPage;
    }

    /**
     * Sets the back-link that getParentPage and getTopChapterParent follow. Adding the same page
     * twice lists it twice.
     */
    public void addChildPage(EPUBTocPage page) {

        if(childrenPages==null)
            childrenPages = new ArrayList<>();
        childrenPages.add(page);
        page.setParentPage(this);

    }

    public List<EPUBTocPage> getChildrenPages() {
        return childrenPages;
    }

    public boolean isChildrenOpen() {
        return childrenOpen;
    }

    public void setChildrenOpen(boolean childrenOpen) {
        this.childrenOpen = childrenOpen;
    }

    public boolean isChildrenAdded() {
        return childrenAdded;
    }

    public void setChildrenAdded(boolean childrenAdded) {
        this.childrenAdded = childrenAdded;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only if the other entry's idref is non-null and equal to this one's. An entry with
        // a null idref equals nothing, not even itself, while hashCode gives it 0.
        if(o instanceof EPUBTocPage) {
            String otherIdref = ((EPUBTocPage)o).idref;
            if(otherIdref!=null && otherIdref.equals(idref))
                return true;
            return false;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return idref != null ? idref.hashCode() : 0;
    }

    @Override
    public String toString() {
        return title + " (Page " + displayPage + " / Level "+ level + ")";
    }
}
