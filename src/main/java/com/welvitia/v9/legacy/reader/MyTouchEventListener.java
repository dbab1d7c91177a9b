/*
 * Callbacks from the custom touch views: tag-based positions from the relative layout and raw down
 * coordinates from the horizontal scroll view.
 */
package com.welvitia.v9.legacy.reader;

import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

public interface MyTouchEventListener {
    void onTouchDown(RelativeLayout layout, int position);
    void onTouchDown(HorizontalScrollView scrollView, float x, float y);
    void onDoubleTap(RelativeLayout view, int position);
    void onSingleTap(RelativeLayout view, int position);
}
