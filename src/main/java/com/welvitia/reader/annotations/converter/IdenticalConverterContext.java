/*
 * ConverterContext variant that fixes both scales to 1, so book and device coordinates share
 * units. It resets the book translation width to 0 for pages that belong to a spread.
 */
package com.welvitia.reader.annotations.converter;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.parser.EPUBSpineItemref;
import com.welvitia.reader.annotations.database.AnnotationController;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.geometry.Rect;

public class IdenticalConverterContext extends ConverterContext {

    public IdenticalConverterContext(AnnotationController annotationController, PageEntity page) {
        super(annotationController, page);
    }

    @Override
    protected void calculateScale(Rect screen, EPUBManager epubManager, int pageIndex) {
        // Chained assignment sets both scales to 1, whatever the screen size is.
        deviceScale = bookScale = 1;

        // Looks up the spread type of the page being converted; for pages with no spread,
        // bookTranslateWidth keeps whatever the parent context gave it.
        EPUBSpineItemref.EPUBPageSpread epubPageSpread = epubManager.getPageSpread(pageIndex);
        // no translation for pages that belong to a spread
        if (EPUBSpineItemref.EPUBPageSpread.page_spread_no_spread != epubPageSpread) {
            bookTranslateWidth = 0;
        }
    }
}
