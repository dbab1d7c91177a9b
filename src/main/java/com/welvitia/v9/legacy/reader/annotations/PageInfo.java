/*
 * Holds a page's spread kind together with the size of one page or of two pages shown together.
 * Having a second size is what makes it double, so a right spread built by EPUBUtils.getPageInfo
 * with its first size repeated also counts as double. All fields are final.
 */
package com.welvitia.v9.legacy.reader.annotations;

import com.welvitia.v9.legacy.EPUB.parser.EPUBSpineItemref;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;

public class PageInfo {

    private final EPUBSpineItemref.EPUBPageSpread pageSpread;

    private final Rect first;
    private final Rect second;

    public PageInfo(EPUBSpineItemref.EPUBPageSpread pageSpread, Rect first) {
        this(pageSpread, first, null);
    }

    public PageInfo(EPUBSpineItemref.EPUBPageSpread pageSpread, Rect first, Rect second) {
        this.pageSpread = pageSpread;
        this.first = first;
        this.second = second;
    }

    /**
     * Depends only on whether a second size was given, not on the spread kind.
     */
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

    public boolean isRightPageSpread() {
        return pageSpread == EPUBSpineItemref.EPUBPageSpread.page_spread_right;
    }

}
