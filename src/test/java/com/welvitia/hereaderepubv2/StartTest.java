/*
 * Checks the two ways the program starts as the host runs them. The first way is the splash screen
 * opening the library, tested once with no user connected and once with a user who has a book
 * installed. The second is the web launcher loading its bundled plug-in page. Library and
 * BookFolder from testsupport open the library screen and install a book, and waitFor polls until
 * the asynchronous loading reaches the state being asserted.
 */
package com.welvitia.hereaderepubv2;

import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.describe;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.welvitia.biblio.BiblioActivity;
import com.welvitia.testsupport.BookFolder;
import com.welvitia.testsupport.Library;
import com.welvitia.ui.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The program's two starts, as the host runs them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheLibraryAndAsksForALogInWhenNoUserIsConnected() {
        Library.open(null);

        // With no user connected, the first dialog shown is taken to be the log-in popup.
        Dialog login = ShadowDialog.getShownDialogs().get(0);
        // Passes once the most recent dialog is either closed or is the log-in dialog itself, so
        // any loading dialog shown after the log-in must have gone away.
        waitFor("the library loaded", () -> !ShadowDialog.getLatestDialog().isShowing() || ShadowDialog.getLatestDialog() == login);
        assertTrue(login.isShowing());
        assertTrue(login.findViewById(R.id.popup_username).isShown());
        assertTrue(login.findViewById(R.id.popup_connect).isShown());
    }

    @Test
    public void theLibraryShowsTheConnectedUsersInstalledBook() throws Exception {
        // The book is installed for a connected user before the library opens, so the shelf should
        // list it without asking for a log-in.
        new BookFolder("9781234567897", "Maths 6e").install(connectedUser("u-1", "alice", "pupil"));

        BiblioActivity library = Library.open(null);

        waitFor("the book on the shelf", () -> describe(library.getWindow().getDecorView()).contains("Maths 6e"));
        // Either no dialog was ever shown or the last one has closed, so the connected user gets
        // no log-in prompt.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theWebLauncherLoadsItsInstalledPlugInPage() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();

        WebView page = (WebView) launcher.findViewById(R.id.web_view);
        // The page is loaded asynchronously, so the test waits until the web view has been given a
        // URL.
        waitFor("the plug-in page", () -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/webplugins/hermione/108/dist/index.html"));
        assertTrue(new File(url.substring("file://".length())).isFile());
    }
}
