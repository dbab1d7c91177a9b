/*
 * Resize handles, each flagging whether it changes width (resizeX), height (resizeY) or both.
 */
package com.welvitia.reader.annotations.editor.sm;

public enum ResizeType {
    LEFT_TOP(true, true), LEFT_BOTTOM(true, true), RIGHT_TOP(true, true), RIGHT_BOTTOM(true, true),
    /**
     * Side handles change one axis; corners and CENTER change both.
     */
    LEFT(true, false), RIGHT(true, false), TOP(false, true), BOTTOM(false, true), CENTER(true, true);

    private boolean resizeX;
    private boolean resizeY;

    ResizeType(boolean resizeX, boolean resizeY) {
        this.resizeX = resizeX;
        this.resizeY = resizeY;
    }

    public boolean isResizeX() {
        return resizeX;
    }

    public boolean isResizeY() {
        return resizeY;
    }
}
