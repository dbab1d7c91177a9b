/*
 * Callback through which a panel controller reports a change in its data, passing itself as the
 * source.
 */
package com.welvitia.v9.legacy.reader.annotations.panel;

public interface OnDataChangedListener {
    void onChanged(PanelController source);
}
