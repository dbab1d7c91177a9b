package com.welvitia.testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.welvitia.biblio.BiblioActivity;
import com.welvitia.hereaderepubv2.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Starting the library the way the device does, and finding what it shows. */
public final class Library {

    private Library() {
    }

    /** Starts SplashScreen from the launcher, or with a command link when uri is given, and the library it opens. */
    public static BiblioActivity open(String uri) {
        Intent start = uri == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, start).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BiblioActivity.class.getName(), next.getComponent().getClassName());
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
                out.append(TestSupport.describe(d.getWindow().getDecorView())).append("----\n");
            }
        }
        return out.toString();
    }

    /** Opens the library's drawer and presses its entry with that id. */
    public static void drawerEntry(BiblioActivity library, int entryId) {
        library.findViewById(com.welvitia.hereaderepubv2.R.id.biblio_toolbar_burger_menu).performClick();
        ShadowLooper.idleMainLooper();
        library.findViewById(entryId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types the user name and password into the log-in dialog and presses connect. */
    public static void logIn(Dialog login, String username, String password) {
        ((TextView) login.findViewById(com.welvitia.hereaderepubv2.R.id.popup_username)).setText(username);
        ((TextView) login.findViewById(com.welvitia.hereaderepubv2.R.id.popup_password)).setText(password);
        View connect = login.findViewById(com.welvitia.hereaderepubv2.R.id.popup_connect);
        connect.performClick();
    }
}
