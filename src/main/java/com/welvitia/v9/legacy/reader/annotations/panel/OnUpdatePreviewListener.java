/*
 * Callback with no arguments, used to signal that a preview should be refreshed.
 */
package com.welvitia.v9.legacy.reader.annotations.panel;

public interface OnUpdatePreviewListener {
    void onUpdatePreview();
}
