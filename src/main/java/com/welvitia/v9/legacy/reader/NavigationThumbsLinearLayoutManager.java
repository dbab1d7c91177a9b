/*
 * A linear layout manager whose smooth scrolls end with the target item centred, not just scrolled
 * into view. Instant scrollToPosition keeps the default behaviour.
 */
package com.welvitia.v9.legacy.reader;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class NavigationThumbsLinearLayoutManager extends LinearLayoutManager {

    public NavigationThumbsLinearLayoutManager(Context context) {
        super(context);
    }

    public NavigationThumbsLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public NavigationThumbsLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        // A new scroller is built for each call, so a later call replaces any smooth scroll still
        // running.
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }


    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns the distance from the item's centre to the box's centre, ignoring
            // snapPreference. For example, a box from 0 to 1000 and an item from 1200 to 1400 give
            // 500 - 1300 = -800, which moves the item back to the middle.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }
    }
}
