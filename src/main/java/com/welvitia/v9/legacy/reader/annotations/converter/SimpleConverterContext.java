/*
 * Makes the page-based AbstractConverterContext instantiable without changing its behavior; the
 * two-argument constructor takes the viewport from EPUBUtils.calculateDeviceViewport.
 */
package com.welvitia.v9.legacy.reader.annotations.converter;

import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;

public class SimpleConverterContext extends AbstractConverterContext {

    public SimpleConverterContext(EPUBManager epubManager, int pageNb) {
        super(epubManager, pageNb);
    }

    public SimpleConverterContext(Rect deviceViewport, EPUBManager epubManager, int pageNb) {
        super(deviceViewport, epubManager, pageNb);
    }
}
