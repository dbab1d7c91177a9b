/*
 * Kinds of link a LinkShape can point to. Each one carries the drawable resource id that
 * LinkShape.onDraw draws as its icon.
 */
package com.welvitia.reader.annotations.shape;

import com.welvitia.hereaderepubv2.R;

/**
 * Represents the types of links.
 */
public enum LinkType {
    WEB(R.drawable.icon_web),
    CAPTURE(R.drawable.icon_capture_notitle),
    EPUB(R.drawable.icon_favoris),
    RESOURCE(R.drawable.icon_attachment),
    ANNOTATION(R.drawable.icon_annotation_notitle);

    private int iconResId;


    LinkType(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
