package com.welvitia.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.welvitia.hereaderepubv2.R;

/**
 * ListView whose rows are reordered by drag and drop.
 *
 * A drag starts when a touch goes down on the visible R.id.drag_handle view of a row. While the
 * finger moves, a copy of the row follows it and the DragListener hears drag(from, to) each time
 * the row under the finger changes (once at the start with to == from). Lifting the finger
 * reports drop(from, to, delta) to the DropListener: from is the dragged row, to the row under
 * the finger, and delta the finger's height within that row, 0 at its top to 1 at its bottom.
 * The list itself is not reordered; the listener changes the data. Moving near the top or bottom
 * edge scrolls the list.
 *
 * A horizontal swipe across a row (at least a quarter of the list's width) reports remove(which)
 * to the RemoveListener instead of a click.
 */
public class DragSortListView extends ListView {

    private DragListener dragListener;
    private DropListener dropListener;
    private RemoveListener removeListener;

    private final int touchSlop;
    private final Paint floatPaint = new Paint();

    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;

    private boolean dragging = false;
    private boolean swiping = false;
    private int fromPosition;
    private int toPosition;

    private Bitmap floatBitmap;
    private int floatLeft;
    private float floatTop;
    private float touchOffsetY;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        floatPaint.setAlpha(180);
    }

    public void setDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        this.removeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            swiping = false;
            if (isOnDragHandle(downPosition, downX, downY)) {
                startDrag(downPosition, downY);
                return true;
            }
        } else if (!dragging && isSwipe(ev)) {
            // Takes the gesture from the row's own views.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragging) {
            onDragEvent(ev);
            return true;
        }
        if (swiping || isSwipe(ev)) {
            onSwipeEvent(ev);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnDragHandle(int position, float x, float y) {
        if (position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return false;
        }
        View handle = row.findViewById(R.id.drag_handle);
        if (handle == null || handle.getVisibility() != VISIBLE) {
            return false;
        }
        Rect bounds = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        offsetDescendantRectToMyCoords(handle, bounds);
        return bounds.contains((int) x, (int) y);
    }

    private void startDrag(int position, float y) {
        View row = getChildAt(position - getFirstVisiblePosition());

        dragging = true;
        fromPosition = position;
        toPosition = position;

        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        floatLeft = row.getLeft();
        floatTop = row.getTop();
        touchOffsetY = y - row.getTop();

        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (dragListener != null) {
            dragListener.drag(fromPosition, toPosition);
        }
        invalidate();
    }

    private void onDragEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                floatTop = y - touchOffsetY;

                int step = getHeight() / 20;
                if (y < getHeight() / 8f) {
                    scrollListBy(-step);
                } else if (y > getHeight() * 7 / 8f) {
                    scrollListBy(step);
                }

                // Outside any row (above the first, below the last) the target stays the same.
                int position = pointToPosition(getWidth() / 2, (int) y);
                if (position != INVALID_POSITION && position != toPosition) {
                    toPosition = position;
                    if (dragListener != null) {
                        dragListener.drag(fromPosition, toPosition);
                    }
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float delta = deltaInRow(toPosition, ev.getY());
                int from = fromPosition;
                int to = toPosition;
                stopDrag();
                if (dropListener != null) {
                    dropListener.drop(from, to, delta);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
    }

    /**
     * Height of y within the row at position, from 0 (top) to 1 (bottom). A row no longer laid
     * out counts as its middle.
     */
    private float deltaInRow(int position, float y) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || row.getHeight() == 0) {
            return 0.5f;
        }
        float delta = (y - row.getTop()) / row.getHeight();
        return Math.max(0f, Math.min(1f, delta));
    }

    private void stopDrag() {
        dragging = false;
        if (floatBitmap != null) {
            floatBitmap.recycle();
            floatBitmap = null;
        }
        invalidate();
    }

    /**
     * A move mostly sideways, past the touch slop, from a row, while a RemoveListener is set. The
     * list's own press handling is cancelled, so the row is neither clicked nor long-clicked.
     */
    private boolean isSwipe(MotionEvent ev) {
        if (removeListener == null || downPosition == INVALID_POSITION || ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > 2 * Math.abs(dy)) {
            swiping = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return false;
    }

    private void onSwipeEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                swiping = false;
                if (Math.abs(ev.getX() - downX) >= getWidth() / 4f) {
                    removeListener.remove(downPosition);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && floatBitmap != null) {
            canvas.drawBitmap(floatBitmap, floatLeft, floatTop, floatPaint);
        }
    }

    public interface DragListener {
        /**
         * The row dragged from position from is now over position to.
         */
        void drag(int from, int to);
    }

    public interface DropListener {
        /**
         * The row dragged from position from was dropped on position to, at height delta (0 to
         * 1) within that row.
         */
        void drop(int from, int to, float delta);
    }

    public interface RemoveListener {
        /**
         * The row at position which was swiped sideways.
         */
        void remove(int which);
    }
}
