/*
 * Lets callers show or hide a toolbar without knowing its concrete wrapper.
 */
package com.welvitia.reader;

public interface ToolbarWrapper
{
    public void show();
    public void hide();
}
