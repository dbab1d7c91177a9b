/*
 * Callbacks for redraw and for turning edit mode on or off.
 */
package com.welvitia.reader.annotations.editor.sm;

public interface OnUpdateListener {

    void invalidate();

    void onEditModeOn();

    void onEditModeOff();
}
