package com.welvitia.testsupport;

import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.ownBook;
import static com.welvitia.testsupport.TestSupport.product;
import static com.welvitia.testsupport.TestSupport.settle;
import static com.welvitia.testsupport.TestSupport.write;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.db.EPUBTable;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The installed book the annotation jobs start from, and a finger's gestures on the editors.
 * (Until the shared book folder of the reading jobs lands, the book folder is written here.)
 */
public final class AnnotationFixtures {

    public static final String EAN = "9780000000011";

    private AnnotationFixtures() {
    }

    /**
     * A connected pupil owning a downloaded book of two 1000 x 1400 pages: its rows in datas.db and
     * its extracted folder (container, package document, contents list, pages).
     */
    public static EPUBInfo installedBook() throws Exception {
        TestSupport.newProcess();
        ownBook(connectedUser("u-11", "alice", "pupil"), product(EAN, "Sciences 5e", "2099-12-31 00:00:00"));
        File dir = new File(context().getDir("extractedepubs", Context.MODE_PRIVATE), EAN);
        write(dir, "META-INF/container.xml", "<container version=\"1.0\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
        write(dir, "OEBPS/content.opf", "<package version=\"3.0\"><metadata><dc:title>Sciences 5e</dc:title>"
                + "</metadata><manifest><item id=\"p1\" href=\"page1.xhtml\"/><item id=\"p2\" href=\"page2.xhtml\"/>"
                + "</manifest><spine><itemref idref=\"p1\"/><itemref idref=\"p2\"/></spine></package>");
        write(dir, "META-INF/toc.xml", "<toc><pages>"
                + "<page idref=\"p1\" page=\"1\" name=\"1\" level=\"1\" istoc=\"true\"><description>Water</description></page>"
                + "<page idref=\"p2\" page=\"2\" name=\"2\" level=\"1\" istoc=\"false\"><description>Rain</description></page>"
                + "</pages></toc>");
        for (int i = 1; i <= 2; i++) {
            write(dir, "OEBPS/page" + i + ".xhtml", "<html><head><meta name=\"viewport\" content=\"width=1000,height=1400\"/>"
                    + "</head><body><p>Page " + i + ": the water cycle.</p></body></html>");
        }
        EPUBTable table = new EPUBTable(context());
        table.open();
        EPUBInfo book = table.getByEan(EAN);
        table.setDownloaded(book);
        table.close();
        book.setDirectory(dir.getAbsolutePath());
        return book;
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
