/*
 * Tests the drawer entries that leave the app or show bundled pages, and the crash path. started()
 * pops the next screen started from an activity or from the application, skipping permission
 * requests. mail() unwraps the send intent from a chooser. The crash test calls the main thread's
 * uncaught-exception handler directly, with a SecurityManager that turns System.exit into an
 * exception. It then checks that the process was killed and that the library restart intent was
 * started. Next it opens that intent and checks the report popup, its send button and its close
 * button.
 */
package com.welvitia.biblio;

import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.newProcess;
import static com.welvitia.testsupport.TestSupport.startServers;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.testsupport.Library;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

/** Help, contact, legal pages and about from the library's drawer, and the crash report. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndCrashTest {

    @Before
    public void servers() throws Exception {
        startServers();
        newProcess();
    }

    /** The next screen started from that context, the permission requests left aside. */
    private static Intent started(Activity from) {
        // With a null context the application's started screens are read. Each intent is popped,
        // and the first one that is not a permission request is returned; null means none is left.
        for (Intent i; (i = from == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity()) != null; ) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /** The mail inside the chooser the app started. */
    private static Intent mail(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail is the intent wrapped in the chooser's EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        return mail;
    }

    private static String shownPage(int entry, BiblioActivity library) {
        Library.drawerEntry(library, entry);
        Dialog page = Library.dialogWith(R.id.web_view);
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The page is dismissed so the next dialog lookup finds the next page.
        page.dismiss();
        return url;
    }

    @Test
    public void helpContactLegalPagesAndAboutFromTheDrawer() throws Exception {
        connectedUser("u-1", "alice", "pupil");
        BiblioActivity library = Library.open(null);

        Library.drawerEntry(library, R.id.drawer_help);
        Intent help = started(library);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://help.example/aide-en-ligne/", help.getDataString());

        Library.drawerEntry(library, R.id.drawer_contact);
        Intent contact = mail(started(library));
        assertArrayEquals(new String[] {"support@mail.example"}, contact.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(contact.getStringExtra(Intent.EXTRA_TEXT).contains("User: u-1"));

        // Pairs of bundled asset and drawer entry; the ids are kept as strings and parsed back in
        // the loop.
        for (String[] page : new String[][] {{"cgu.html", "" + R.id.drawer_cgu},
                {"mentionslegales.html", "" + R.id.drawer_legal_notice},
                {"chartedonneesperso.html", "" + R.id.drawer_privacy_policy}}) {
            assertEquals("file:///android_asset/" + page[0], shownPage(Integer.parseInt(page[1]), library));
            // The asset must exist in the package; opening a missing one throws.
            assertNotNull(context().getAssets().open(page[0]));
        }

        Library.drawerEntry(library, R.id.drawer_about);
        Library.dialogWith(R.id.popup_about_contact).findViewById(R.id.popup_about_contact).performClick();
        Intent aboutContact = mail(started(library));
        assertArrayEquals(new String[] {"support@mail.example"}, aboutContact.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void anUncaughtExceptionBringsTheLibraryBackWithTheReportToMail() {
        BiblioActivity library = Library.open(null);
        Thread main = Thread.currentThread();

        // the system's side: the screens' thread dies of an exception, and the process ends
        SecurityManager refuseExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(refuseExit);
        try {
            // The handler is called directly on the current thread, so the exit it attempts
            // surfaces here as the SecurityException.
            main.getUncaughtExceptionHandler().uncaughtException(main, new IllegalStateException("boom"));
            fail("the process was not ended");
        } catch (SecurityException expected) {
            // The handler is expected to exit with status 10.
            assertEquals("exit 10", expected.getMessage());
        } finally {
            // Cleared in finally so later code can exit normally.
            System.setSecurityManager(null);
        }
        // Besides exiting, the handler is expected to kill its own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        Intent restart = started(library);
        assertEquals(BiblioActivity.class.getName(), restart.getComponent().getClassName());
        // The library is started again with the restart intent, which carries the report shown in
        // the popup.
        Robolectric.buildActivity(BiblioActivity.class, restart).setup();
        Dialog popup = Library.dialogWith(R.id.popup_exception_content);
        String report = ((TextView) popup.findViewById(R.id.popup_exception_content)).getText().toString();
        assertTrue(report, report.contains("java.lang.IllegalStateException: boom"));

        popup.findViewById(R.id.popup_exception_send).performClick();
        // The report mail is started from the application, not from the library, so it is looked
        // for there.
        Intent mail = mail(started(null));
        assertArrayEquals(new String[] {"reports1@mail.example", "reports2@mail.example"},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(report, mail.getStringExtra(Intent.EXTRA_TEXT));

        popup.findViewById(R.id.popup_exception_close).performClick();
        // Runs the close on the main looper; with no connected user, the log-in dialog is then
        // shown.
        ShadowLooper.idleMainLooper();
        assertTrue(Library.dialogWith(R.id.popup_connect).isShowing());
    }
}
