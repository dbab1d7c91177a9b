/*
 * Maps annotation coordinates between device space and book-page space for one EPUB page. It uses
 * a uniform scale from EPUBUtils.calculateEditorScale and an optional horizontal offset equal to
 * the previous page's width. The page width, read once at construction, keeps device widths from
 * running onto the next page.
 */
package com.welvitia.v9.legacy.reader.annotations.converter;

import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.EPUB.EPUBPageInfo;
import com.welvitia.v9.legacy.reader.annotations.EPUBUtils;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;

public abstract class AbstractConverterContext implements Context {
    /**
     * Set to the inverse of deviceScale in calculateScale; e.g. deviceScale 2 gives 0.5, so device
     * x 100 maps to book x 50 with no offset.
     */
    protected float bookScale;
    protected float deviceScale;

    protected float bookTranslateX;
    protected float bookTranslateWidth;
    protected float deviceTranslateX;

    protected EPUBManager epubManager;

    public AbstractConverterContext(EPUBManager epubManager, int pageNb) {
        this(EPUBUtils.calculateDeviceViewport(), epubManager, pageNb);
    }

    public AbstractConverterContext(Rect deviceViewport, EPUBManager epubManager, int pageNb) {
        this.epubManager = epubManager;

        // Width of the page being converted, read before the scale so translateToDeviceWidth can
        // clamp against it.
        bookTranslateWidth = new EPUBPageInfo(epubManager.getAbsolutePagePath(pageNb), false).getWidth();

        // An override of calculateScale runs here, before any subclass fields are initialised.
        calculateScale(deviceViewport, epubManager, pageNb);
    }

    protected void calculateScale(Rect deviceViewport, EPUBManager epubManager, int pageNb) {
        deviceScale = EPUBUtils.calculateEditorScale(deviceViewport, epubManager, pageNb);
        bookScale = 1 / deviceScale;
    }

    protected void setNoTranslate() {
        deviceTranslateX = 0;
        bookTranslateX = 0;
    }

    /**
     * Example: a previous page width of 600 with deviceScale 2 gives bookTranslateX 600 and
     * deviceTranslateX 1200.
     */
    protected void setTranslateForPage(int pageIndex) {
        bookTranslateX = getPrevPageWidth(pageIndex);
        deviceTranslateX = bookTranslateX * deviceScale;
    }

    protected float getPrevPageWidth(int pageNb) {
        // Page 0 has no previous page, so its own width is used.
        final int prevPageNb = Math.max(pageNb - 1, 0);

        return new EPUBPageInfo(epubManager.getAbsolutePagePath(prevPageNb), false).getWidth();
    }


    /**
     * Device -> Book
     */

    @Override
    public float translateToBookX(float x){
        return (x * bookScale) - bookTranslateX;
    }

    @Override
    public float translateToBookY(float y){
        return y * bookScale;
    }

    /**
     * Book -> Device
     */

    @Override
    public float translateToDeviceX(float x){
        return (x * deviceScale) - deviceTranslateX;
    }

    @Override
    public float translateToDeviceY(float y){
        return y * deviceScale;
    }

    @Override
    public float translateToDeviceWidth(float zero, float x) {
        // The translation is affine, so this equals the device x of book position zero + x, the
        // right edge; with scale 2 and no offset, zero 500 and x 200 give 1400.
        float w = translateToDeviceX(zero) + translateToDeviceX(x) - translateToDeviceX(0);
        float maxReached = translateToDeviceX(bookTranslateX + bookTranslateWidth);
        //Reduce width to not go to next page
        if (bookTranslateWidth != 0 && w > maxReached){
            float diff = w - maxReached;
            w -= diff;
        }
        return w;
    }

    @Override
    public float translateToDeviceHeight(float zero, float y) {
        return translateToDeviceY(zero) + translateToDeviceY(y) - translateToDeviceY(0);
    }
}
