package com.welvitia.v9.legacy.reader.annotations.editor.sm;

/**
 * Resize handles, each flagging which axes dragging it changes: corners and CENTER change both,
 * LEFT and RIGHT only x, TOP and BOTTOM only y.
 */
public enum ResizeType {
    LEFT_TOP(true, true),
    LEFT_BOTTOM(true, true),
    RIGHT_TOP(true, true),
    RIGHT_BOTTOM(true, true),
    LEFT(true, false),
    RIGHT(true, false),
    TOP(false, true),
    BOTTOM(false, true),
    CENTER(true, true);

    private final boolean resizeX;
    private final boolean resizeY;

    private ResizeType(boolean resizeX, boolean resizeY) {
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
