package com.welvitia.components.rteditor.rteditor.utils;

/**
 * Range of text selected in an RTEditText; start is never after end (a selection made backwards
 * is turned round).
 */
public class Selection {

    private final int start;
    private final int end;

    public Selection(int start, int end) {
        this.start = Math.min(start, end);
        this.end = Math.max(start, end);
    }

    public int start() {
        return start;
    }

    public int end() {
        return end;
    }

    /** True for a bare cursor. */
    public boolean isEmpty() {
        return start == end;
    }
}
