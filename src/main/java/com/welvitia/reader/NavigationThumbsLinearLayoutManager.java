/*
 * A linear layout manager whose smooth scrolls end with the target item centred in the list; plain
 * `scrollToPosition` behaves as usual.
 */
package com.welvitia.reader;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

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
	public void scrollToPosition(int position) {
		super.scrollToPosition(position);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		// Replaces the default scroller; the `state` argument is not used.
		RecyclerView.SmoothScroller smoothScroller = new NavigationThumbsLinearLayoutManager.CenterSmoothScroller(recyclerView.getContext());
		smoothScroller.setTargetPosition(position);
		startSmoothScroll(smoothScroller);
	}

    /** Scrolls so that the target view ends up centered in the list. */
    private static class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns the distance from the view's centre to the box's centre. For a box 0–1000
            // and a view 100–300, this gives 500 - 200 = 300.
            return  (boxEnd - boxStart) / 2 + boxStart - (viewStart + (viewEnd - viewStart) / 2);
        }
    }
}
