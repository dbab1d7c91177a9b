/*
 * Kinds of link annotation, each tied to the drawable that LinkShape draws as its icon; only WEB,
 * EPUB and ANNOTATION change what a click does.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import com.welvitia.hereaderepubv2.R;

public enum LinkType {

    WEB(R.drawable.icon_web),
    CAPTURE(R.drawable.icon_capture_notitle),
    EPUB(R.drawable.icon_favoris),
    RESOURCE(R.drawable.icon_attachment),
    ANNOTATION(R.drawable.icon_annotation_notitle);

    private final int iconResId;

    LinkType(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
