package com.welvitia.testsupport;

import static com.welvitia.testsupport.TestSupport.describe;
import static com.welvitia.testsupport.TestSupport.settle;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvitia.biblio.BiblioActivity;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.hereaderepubv2.SplashScreen;
import com.welvitia.reader.EPUBReaderActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Starting the library the way the device does, finding what it shows, and opening its books. */
public final class Library {

    private Library() {
    }

    /**
     * Starts SplashScreen from the launcher, or with a command link when uri is given, and gives the
     * intent of the library it starts as it closes.
     */
    public static Intent splash(String uri) {
        Intent start = uri == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, start).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BiblioActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return next;
    }

    /** Starts the program as splash(uri) does, and the library it opens. */
    public static BiblioActivity open(String uri) {
        Intent next = splash(uri);
        // the library started with CLEAR_TOP replaces the one this test opened before
        if (current != null && current.get().getApplication() == RuntimeEnvironment.getApplication()) {
            current.pause().stop().destroy();
        }
        current = Robolectric.buildActivity(BiblioActivity.class, next).setup();
        return current.get();
    }

    private static ActivityController<BiblioActivity> current;

    /** The shown dialog holding a view with that id, or null. */
    public static Dialog dialogWith(int viewId) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null && d.findViewById(viewId).isShown()) {
                return d;
            }
        }
        return null;
    }

    /** The texts of the shown dialogs, one a line. */
    public static String shownDialogs() {
        StringBuilder out = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                out.append(describe(d.getWindow().getDecorView())).append("----\n");
            }
        }
        return out.toString();
    }

    /** Opens the library's drawer and presses its entry with that id. */
    public static void drawerEntry(BiblioActivity library, int entryId) {
        library.findViewById(R.id.biblio_toolbar_burger_menu).performClick();
        ShadowLooper.idleMainLooper();
        library.findViewById(entryId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types the user name and password into the log-in dialog and presses connect. */
    public static void logIn(Dialog login, String username, String password) {
        ((TextView) login.findViewById(R.id.popup_username)).setText(username);
        ((TextView) login.findViewById(R.id.popup_password)).setText(password);
        View connect = login.findViewById(R.id.popup_connect);
        connect.performClick();
    }

    /** Taps the book's cover in the library and returns the intent the library starts the reader with. */
    public static Intent tapBook(BiblioActivity library, String title) {
        waitFor(title + " on the shelf", () -> describe(library.getWindow().getDecorView()).contains(title));
        AdapterView<?> grid = (AdapterView<?>) library.findViewById(R.id.covers_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (describe(grid.getChildAt(i)).contains(title)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        return startedReader(library);
    }

    /** The next screen of that class the app started (from any of its screens or its context), or null. */
    public static Intent started(Class<?> screen) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** The intent of the reader the library started last, or null when it started none. */
    public static Intent startedReader(BiblioActivity library) {
        Intent reader = null;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(library).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null
                    && EPUBReaderActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                reader = started.intent;
            }
        }
        return reader;
    }

    /** Starts the program and opens the book from the library, as a tap on its cover does, once its first page is shown. */
    public static ActivityController<EPUBReaderActivity> openBook(String title) {
        Intent open = tapBook(open(null), title);
        assertNotNull(title + " opened in the reader", open);
        ActivityController<EPUBReaderActivity> reader = Robolectric.buildActivity(EPUBReaderActivity.class, open).setup();
        waitFor("the page shown", () -> reader.get().getCurrentPageFragment() != null);
        settle(300);
        return reader;
    }
}
