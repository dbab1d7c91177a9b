/*
 * Fixed page sizes in portrait and landscape, each with a small variant and a double-size variant,
 * plus a lookup that returns the matching constant.
 */
package com.welvitia.reader.annotations.util;

import com.welvitia.reader.annotations.geometry.Rect;

public final class DocumentSizeHolder {
    public static final Rect PORTRAIT_SMALL = new Rect(768, 1024);
    public static final Rect PORTRAIT_LARGE = new Rect(1536, 2048);

    public static final Rect LANDSCAPE_SMALL = new Rect(1024, 768);
    public static final Rect LANDSCAPE_LARGE = new Rect(2048, 1536);

    private DocumentSizeHolder() {
        throw new UnsupportedOperationException();
    }

    public static Rect findBySize(Rect size) {
        // Matching uses Rect.equals and returns the shared constant rather than the caller's
        // instance. Any size that is not one of the four gives null.
        for (Rect rect : new Rect[]{PORTRAIT_SMALL, PORTRAIT_LARGE, LANDSCAPE_SMALL, LANDSCAPE_LARGE})
            if (rect.equals(size)) return rect;
        return null;
    }
}
