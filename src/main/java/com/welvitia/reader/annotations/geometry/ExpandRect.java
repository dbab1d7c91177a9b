/*
 * Rect whose first union sets it to that single point, so the default zero rectangle never widens
 * the bounds.
 */
package com.welvitia.reader.annotations.geometry;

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
