package com.welvitia.custome.widget;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

/**
 * DrawerLayout of the app screens. The screens open drawers from code and lock them open
 * (LOCK_MODE_LOCKED_OPEN), then close them from toolbar buttons or draw on the page beside an
 * open panel. So while an open drawer is locked open, a touch that starts outside every open
 * drawer goes to the content below instead of being caught by the scrim. Everything else is plain
 * DrawerLayout behaviour.
 */
public class CustomDrawerLayout extends DrawerLayout {

    /**
     * Decided on ACTION_DOWN and kept for the rest of the gesture.
     */
    private boolean touchToContent = false;

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The base class still sees every event, so its drag helpers stay in step.
        boolean intercept = super.onInterceptTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchToContent = isOutsideLockedOpenDrawer(ev.getX(), ev.getY());
        }
        return intercept && !touchToContent;
    }

    /**
     * True when some drawer is shown and locked open and the point lies outside every shown
     * drawer.
     */
    private boolean isOutsideLockedOpenDrawer(float x, float y) {
        boolean lockedOpen = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isDrawer(child) || !isDrawerVisible(child)) {
                continue;
            }
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return false;
            }
            if (getDrawerLockMode(child) == LOCK_MODE_LOCKED_OPEN) {
                lockedOpen = true;
            }
        }
        return lockedOpen;
    }

    private boolean isDrawer(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        int absoluteGravity = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(child));
        return (absoluteGravity & (Gravity.LEFT | Gravity.RIGHT)) != 0;
    }
}
