/*
 * Concrete AbstractConverterContext that adds no behaviour; both constructors pass the EPUB
 * manager, the page index and, when given, the screen rectangle straight to the parent.
 */
package com.welvitia.reader.annotations.converter;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.reader.annotations.geometry.Rect;

public class SimpleConverterContext extends AbstractConverterContext {

    public SimpleConverterContext(EPUBManager epubManager, int pageIndex) {
        super(epubManager, pageIndex);
    }

    public SimpleConverterContext(Rect screen, EPUBManager epubManager, int pageIndex) {
        super(screen, epubManager, pageIndex);
    }
}
