/*
 * Maps coordinates between device space and the book page space of one page. bookScale is the
 * reciprocal of deviceScale, so book x = device x * bookScale - bookTranslateX and device x = book
 * x * deviceScale - deviceTranslateX; y is scaled only. Subclasses choose the x offset through
 * setNoTranslate or setTranslateForPage, and both offsets stay 0 until they do.
 */
package com.welvitia.reader.annotations.converter;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.EPUBPageInfo;
import com.welvitia.reader.annotations.EPUBUtils;
import com.welvitia.reader.annotations.geometry.Rect;

public abstract class AbstractConverterContext implements Context {
    protected EPUBManager epubManager;
    protected float bookScale;
    protected float bookTranslateWidth;
    protected float deviceScale;
    protected float bookTranslateX;
    protected float deviceTranslateX;

    /**
     * @param epubManager epubManager
     * @param pageIndex   pageIndex
     */
    public AbstractConverterContext(EPUBManager epubManager, int pageIndex) {
        this(EPUBUtils.calculateDeviceViewport(), epubManager, pageIndex);
    }

    /**
     * @param deviceViewport deviceViewport
     * @param epubManager    epubManager
     * @param pageIndex      pageIndex
     */
    public AbstractConverterContext(Rect deviceViewport, EPUBManager epubManager, int pageIndex) {
        this.epubManager = epubManager;
        EPUBPageInfo pageInfo = new EPUBPageInfo(epubManager.getAbsolutePagePath(pageIndex), false);
        // The width of the page at pageIndex, used below as the upper bound for device widths.
        bookTranslateWidth = pageInfo.getWidth();
        calculateScale(deviceViewport, epubManager, pageIndex);
    }

    protected void calculateScale(Rect deviceViewport, EPUBManager epubManager, int pageIndex) {
        deviceScale = EPUBUtils.calculateEditorScale(deviceViewport, epubManager, pageIndex);
        // For example, deviceScale 2 gives bookScale 0.5; a deviceScale of 0 would make bookScale
        // infinite.
        bookScale = 1 / deviceScale;
    }

    protected void setNoTranslate() {
        bookTranslateX = deviceTranslateX = 0;
    }

    /**
     * Shifts x by the previous page's width; a previous width of 600 with deviceScale 2 gives
     * bookTranslateX 600 and deviceTranslateX 1200.
     */
    protected void setTranslateForPage(int currentPage) {
        this.bookTranslateX = getPrevPageWidth(currentPage);
        this.deviceTranslateX = bookTranslateX * deviceScale;
    }

    protected float getPrevPageWidth(int currentPage) {
        // Page 0 is clamped to itself, so on page 0 the offset is page 0's own width.
        currentPage = Math.max(currentPage - 1, 0);
        EPUBPageInfo prevPageInfo = new EPUBPageInfo(epubManager.getAbsolutePagePath(currentPage), false);
        return prevPageInfo.getWidth();
    }

    @Override
    public float translateToBookX(float x) {
        return x * bookScale - bookTranslateX;
    }

    @Override
    public float translateToBookY(float y) {
        return y * bookScale;
    }

    @Override
    public float translateToDeviceX(float x) {
        return x * deviceScale - deviceTranslateX;
    }

    @Override
    public float translateToDeviceY(float y) {
        return y * deviceScale;
    }

    @Override
    public float translateToDeviceWidth(float left, float right) {
        // Subtracting translateToDeviceX(0) cancels one offset, so this equals
        // translateToDeviceX(left + right).
        float width = translateToDeviceX(left) + translateToDeviceX(right) - translateToDeviceX(0);
        // Because both offsets are the same shift, this is always bookTranslateWidth *
        // deviceScale, and a larger width returns that value: with scale 2, page width 500, left
        // 400 and right 200, 1200 is capped at 1000.
        float pageWidth = translateToDeviceX(bookTranslateX + bookTranslateWidth);
        if (bookTranslateWidth != 0 && width > pageWidth) {
            return width - (width - pageWidth);
        }
        return width;
    }

    @Override
    public float translateToDeviceHeight(float top, float bottom) {
        return translateToDeviceY(top) + translateToDeviceY(bottom) - translateToDeviceY(0);
    }
}
