/*
 * Callbacks for taps on a tagged layout, plus a touch-down with movement deltas on a horizontal
 * scroll view.
 */
package com.welvitia.reader;

import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

public interface MyTouchEventListener {
    void onSingleTap(RelativeLayout r, int id);
    void onDoubleTap(RelativeLayout r, int id);
    void onTouchDown(RelativeLayout layout, int id);
    void onTouchDown(HorizontalScrollView scrollView, float dx, float dy);
}
