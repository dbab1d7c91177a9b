package com.welvitia.reader.annotations.panel;

/**
 * Listener on panel controllers' changes
 */
public interface OnDataChangedListener {

    /**
     * On controller change
     *
     * @param sender The controller
     */
    void onChanged(PanelController sender);
}
