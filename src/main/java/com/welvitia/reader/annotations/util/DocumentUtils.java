/*
 * Finds the DocumentBackground whose portrait URL equals the given string, returning null when
 * none matches.
 */
package com.welvitia.reader.annotations.util;

import com.welvitia.reader.annotations.model.DocumentBackground;

public final class DocumentUtils {
    private DocumentUtils() {
        throw new UnsupportedOperationException();
    }

    public static DocumentBackground findPortraitBackground(String url) {
        for (DocumentBackground background : DocumentBackground.values()) {
            // equals is called on each background's URL, so a null url matches nothing and the
            // method returns null.
            if (background.getPortraitUrl().equals(url)) return background;
        }
        return null;
    }
}
