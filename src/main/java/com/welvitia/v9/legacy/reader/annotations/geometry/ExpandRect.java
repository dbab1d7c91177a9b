/*
 * Bounding rectangle grown point by point; the first union resets to that point, so the default
 * (0,0,0,0) rectangle is not merged in.
 */
package com.welvitia.v9.legacy.reader.annotations.geometry;

public class ExpandRect extends Rect {

    private boolean empty = true;

    @Override
    public void union(float x, float y) {
        if (empty) {
            empty = false;
            set(x, y, x, y);
        } else {
            super.union(x, y);
        }
    }
}
