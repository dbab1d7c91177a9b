/*
 * Lists page backgrounds, each pairing a drawable resource id with a string name for portrait and
 * for landscape orientation.
 */
package com.welvitia.reader.annotations.model;

import com.welvitia.hereaderepubv2.R;

public enum DocumentBackground {
    /**
     * EMPTY uses 0 for both resource ids, and 0 names no Android resource, so it cannot be passed
     * on to load a drawable.
     */
    EMPTY(0, "", 0, ""),
    GRID(R.drawable.bg_document_grid_portrait, "grid_portrait", R.drawable.bg_document_grid_landscape, "grid_landscape"),
    LINE(R.drawable.bg_document_line_portrait, "line_portrait", R.drawable.bg_document_line_landscape, "line_landscape");

    private int portraitResId;
    private String portraitUrl;
    private int landscapeResId;
    private String landscapeUrl;

    /**
     * Values are fixed per constant when the enum loads; the fields have no setters.
     */
    DocumentBackground(int pPortraitResId, String pPortraitUrl, int pLandscapeResId, String pLandscapeUrl) {
        portraitResId = pPortraitResId;
        portraitUrl = pPortraitUrl;
        landscapeResId = pLandscapeResId;
        landscapeUrl = pLandscapeUrl;
    }

    public int getPortraitResId() {
        return portraitResId;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public int getLandscapeResId() {
        return landscapeResId;
    }

    public String getLandscapeUrl() {
        return landscapeUrl;
    }
}
