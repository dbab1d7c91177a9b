/*
 * Stand-in for DynamicGridView of askerov's DynamicGrid library, which no registry serves.
 * A small replacement: in edit mode, dragging the item given to startEditMode over another item
 * swaps the two in the BaseDynamicGridAdapter, and the drop listener is called when the drag
 * ends. While in edit mode the visible cells wobble, unless turned off.
 */
package org.askerov.dynamicgrid;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class DynamicGridView extends GridView {

    public interface OnDropListener {
        /** Called when the finger that drags an item lifts (or the drag is cancelled). */
        void onActionDrop();
    }

    private static final float WOBBLE_DEGREES = 2f;
    private static final long WOBBLE_DURATION = 180;

    private boolean editMode;
    private boolean wobbleInEditMode = true;
    /** Adapter position of the dragged item, INVALID_POSITION when no drag is going on. */
    private int dragPosition = INVALID_POSITION;
    private OnDropListener onDropListener;
    private final List<ObjectAnimator> wobbleAnimators = new ArrayList<>();

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Enters edit mode and starts dragging the item at position (the cell under the finger). */
    public void startEditMode(int position) {
        editMode = true;
        dragPosition = position;
        if (wobbleInEditMode) {
            startWobble();
        }
    }

    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
        stopWobble();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setWobbleInEditMode(boolean wobbleInEditMode) {
        this.wobbleInEditMode = wobbleInEditMode;
    }

    public void setOnDropListener(OnDropListener onDropListener) {
        this.onDropListener = onDropListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode || dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                ListAdapter adapter = getAdapter();
                if (target != INVALID_POSITION && adapter instanceof BaseDynamicGridAdapter
                        && ((BaseDynamicGridAdapter) adapter).swap(dragPosition, target)) {
                    dragPosition = target;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                super.onTouchEvent(event);
                if (onDropListener != null) {
                    onDropListener.onActionDrop();
                }
                return true;
            default:
                return true;
        }
    }

    private void startWobble() {
        stopWobble();
        for (int i = 0; i < getChildCount(); i++) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(getChildAt(i), View.ROTATION,
                    -WOBBLE_DEGREES, WOBBLE_DEGREES);
            animator.setDuration(WOBBLE_DURATION);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.start();
            wobbleAnimators.add(animator);
        }
    }

    private void stopWobble() {
        for (ObjectAnimator animator : wobbleAnimators) {
            animator.cancel();
            ((View) animator.getTarget()).setRotation(0);
        }
        wobbleAnimators.clear();
    }
}
