package com.welvitia.testsupport;

import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.settle;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;

import org.robolectric.util.ReflectionHelpers;

/** The installed book the annotation jobs start from, and a finger's gestures on the editors. */
public final class AnnotationFixtures {

    public static final String EAN = "9780000000011";

    private AnnotationFixtures() {
    }

    /** A connected pupil owning the installed book Sciences 5e of two 1000 x 1400 pages, after a new start of the app. */
    public static EPUBInfo installedBook() throws Exception {
        TestSupport.newProcess();
        BookFolder book = new BookFolder(EAN, "Sciences 5e");
        book.pages = 2;
        book.width = 1000;
        book.height = 1400;
        return book.install(connectedUser("u-11", "alice", "pupil"));
    }

    /** The intent the library builds to open the book in the reader. */
    public static Intent readerIntent(EPUBInfo book) {
        return EPUBReaderActivity.createIntent(context(), book, -1, false, "extra_open_in_reader");
    }

    /** One finger: down at the first point, moving through the others, up at the last. */
    public static void drag(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 10, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
        settle(50);
    }

    /** One finger held still for a while (the editors time a press with the wall clock). */
    public static void press(View view, float x, float y, long millis) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        settle(millis);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle(50);
    }

    /** Two fingers on either side of (cx, cy), r apart from it, turning clockwise by degrees. */
    public static void turn(View view, float cx, float cy, float r, int degrees) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - r, cy, 0));
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, r, 0));
        for (int d = 5; d <= degrees; d += 5) {
            view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, cx, cy, r, d));
        }
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, r, degrees));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, cx, cy, 0));
        settle(50);
    }

    private static MotionEvent twoFingers(long down, int action, float cx, float cy, float r, int degrees) {
        float dx = (float) (r * Math.cos(Math.toRadians(degrees)));
        float dy = (float) (r * Math.sin(Math.toRadians(degrees)));
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].pressure = 1;
            coords[i].size = 1;
            coords[i].x = i == 0 ? cx - dx : cx + dx;
            coords[i].y = i == 0 ? cy - dy : cy + dy;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Taps the item at position of a tool panel's style list (ToolStyleView). */
    public static void pickStyle(View panel, int styleViewId, int position) {
        RecyclerView items = (RecyclerView) panel.findViewById(styleViewId).findViewById(R.id.tools);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle(50);
    }

    /**
     * Gives a WebView the frame of its parent, as its rendering engine does on a device
     * (WebView.setFrame goes to the engine, which Robolectric's WebView does not have).
     */
    public static void layOutLikeTheEngine(View webView) {
        View parent = (View) webView.getParent();
        ReflectionHelpers.setField(webView, "mRight", parent.getWidth());
        ReflectionHelpers.setField(webView, "mBottom", parent.getHeight());
    }
}
