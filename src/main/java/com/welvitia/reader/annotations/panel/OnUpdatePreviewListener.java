package com.welvitia.reader.annotations.panel;

/**
 * Listener to notify if current panel allows preview update
 *
 */
public interface OnUpdatePreviewListener {

    /**
     * Notify preview update
     */
    void onUpdatePreview();
}
