/*
 * A contract for showing and hiding a toolbar on demand.
 */
package com.welvitia.v9.legacy.reader;

public interface ToolbarWrapper {
    void show();
    void hide();
}
