/*
 * Callback for redraw requests and for edit mode being switched on or off.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm;

public interface OnUpdateListener {
    void invalidate();
    void onEditModeOn();
    void onEditModeOff();
}
