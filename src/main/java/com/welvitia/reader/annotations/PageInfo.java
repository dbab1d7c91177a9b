/*
 * Describes how a page is laid out: its EPUB page-spread value plus one frame, or two when pages
 * are shown side by side.
 */
package com.welvitia.reader.annotations;

import com.welvitia.EPUB.parser.EPUBSpineItemref;
import com.welvitia.reader.annotations.geometry.Rect;

public class PageInfo {

    private EPUBSpineItemref.EPUBPageSpread pageSpread;
    private Rect first;
    private Rect second;

    /**
     * Single-page form; second stays null, so isDouble returns false.
     */
    public PageInfo(EPUBSpineItemref.EPUBPageSpread pageSpread, Rect rect) {
        this(pageSpread, rect, null);
    }

    public PageInfo(EPUBSpineItemref.EPUBPageSpread pageSpread, Rect first, Rect second) {
        this.pageSpread = pageSpread;
        this.first = first;
        this.second = second;
    }

    public boolean isDouble() {
        return second != null;
    }

    public Rect getFirst() {
        return first;
    }

    public Rect getSecond() {
        return second;
    }

    public EPUBSpineItemref.EPUBPageSpread getPageSpread() {
        return pageSpread;
    }

    /**
     * True only for page_spread_right; any other value, including null, gives false.
     */
    public boolean isRightPageSpread() {
        return pageSpread == EPUBSpineItemref.EPUBPageSpread.page_spread_right;
    }
}
