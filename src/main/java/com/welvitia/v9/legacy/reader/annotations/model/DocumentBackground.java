/*
 * Pairs each page background with Android drawable ids and names for portrait and landscape
 * orientation, which are read back through plain getters.
 */
package com.welvitia.v9.legacy.reader.annotations.model;

import com.welvitia.hereaderepubv2.R;

public enum DocumentBackground {
    /**
     * EMPTY uses 0 for both ids, a value Android never assigns to a real resource.
     */
    EMPTY(0, "", 0, ""),
    GRID(R.drawable.bg_document_grid_portrait, "grid_portrait", R.drawable.bg_document_grid_landscape, "grid_landscape"),
    LINE(R.drawable.bg_document_line_portrait, "line_portrait", R.drawable.bg_document_line_landscape, "line_landscape");

    private final int portraitResId;
    private final int landscapeResId;
    private final String portraitUrl;
    private final String landscapeUrl;

    /**
     * The arguments alternate id and name for each orientation, unlike the field order, so new
     * constants pass the portrait id, portrait name, landscape id and landscape name.
     */
    DocumentBackground(int portraitResId, String portraitUrl, int landscapeResId, String landscapeUrl) {
        this.portraitResId = portraitResId;
        this.portraitUrl = portraitUrl;
        this.landscapeResId = landscapeResId;
        this.landscapeUrl = landscapeUrl;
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
