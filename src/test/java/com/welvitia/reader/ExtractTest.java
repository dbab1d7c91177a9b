/*
 * Follows a book's UD extract from installation, through display, to removal.
 * BookFolder.installing runs the installer on its own thread, and that thread posts to the main
 * looper a task that creates an off-screen WebView. offScreenPage finds this task in the looper's
 * private queue, runs the queue to create the page, and returns the page. The test then plays the
 * page's part: it finishes the load, checks that the measuring script was injected, and reports
 * the element's rectangle through the page's Java object. Only after that does it wait for the
 * installer thread to end and read the extract file. Last, it opens the book to check that the
 * resource viewer frames the extract, and removes the book to check that the extract goes with it.
 */
package com.welvitia.reader;

import static com.welvitia.testsupport.Device.grantPermissions;
import static com.welvitia.testsupport.PlatformUsers.signIn;
import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.newProcess;
import static com.welvitia.testsupport.TestSupport.startServers;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Pair;
import android.webkit.WebView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.testsupport.BookFolder;
import com.welvitia.testsupport.Library;
import com.welvitia.user.models.UserAuthentification.UserDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The page-region extract (UD) of a book's interactive element. */
@RunWith(RobolectricTestRunner.class)
public class ExtractTest {

    /**
     * The web view in which the installer loads a page off screen: taken from the main looper's
     * queue where the installer's thread posts its creation, then created by running the queue.
     */
    static WebView offScreenPage() throws Exception {
        // mMessages and next are private fields of the platform's MessageQueue and Message, the
        // head and the link of its singly linked list, so reading them shows queued messages
        // without running them.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        // Polls for up to 10 seconds, in 20 ms pauses, because the installer thread posts its task
        // at a moment the test does not control.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
                // Anonymous classes inside UDMaker are named UDMaker$1 and so on, so matching the
                // name prefix picks out a Runnable posted by UDMaker.
                if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(UDMaker.class.getName())) {
                    // val$semaphores is the synthetic field in which the anonymous Runnable keeps
                    // its captured local semaphores; the list is taken before the queue runs, so
                    // the test holds the list the new page goes into.
                    Field created = m.getCallback().getClass().getDeclaredField("val$semaphores");
                    created.setAccessible(true);
                    List<?> pages = (List<?>) created.get(m.getCallback());
                    // Running the main looper executes the posted task, which puts into that list
                    // a pair whose second element is the created WebView.
                    ShadowLooper.idleMainLooper();
                    return (WebView) ((Pair<?, ?>) pages.get(0)).second;
                }
            }
            Thread.sleep(20);
        }
        // fail throws, so the return after it is never reached.
        fail("no page loaded off screen");
        return null;
    }

    @Test
    public void theInstallerExtractsThePageRegionOfAnInteractiveElementAndThePageShowsIt() throws Exception {
        startServers();
        newProcess();
        grantPermissions();
        // These are the same tablet qualifiers that ReaderTest.tablet sets.
        RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-xlarge-land-mdpi");
        BookFolder book = new BookFolder("9780000000141", "Geo 5e");
        book.ud = true;
        UserDetails pupil = connectedUser("u-1", "alice", "pupil");
        signIn(pupil, "Alice", "Martin");
        // Returns the installer's thread while it is still running, so the test can act as the
        // off-screen page during installation.
        Thread installer = BookFolder.installing(pupil, book);

        // Page 2 loaded off screen asks where its element lies, and reports its rectangle.
        WebView probe = offScreenPage();
        // Calling onPageFinished by hand stands in for the page finishing its load, and this is
        // what makes the client load the bounding-rectangle script checked next.
        shadowOf(probe).getWebViewClient().onPageFinished(probe, "file:///" + book.dir + "/OEBPS/");
        assertTrue(shadowOf(probe).getLastLoadedUrl().contains("document.getElementById(\"r-ud\").getBoundingClientRect()"));
        Object page = shadowOf(probe).getJavascriptInterface("saveInterface");
        Method set = page.getClass().getMethod("set", int.class, int.class, int.class, int.class);
        set.setAccessible(true);
        // Reports 40, 100, 240 and 180. The assertions below bear these out as left, top, right
        // and bottom: the width is 240 − 40 = 200, the height is 180 − 100 = 80, and the margins
        // of −40 and −100 shift the page so the region's corner sits at the origin.
        set.invoke(page, 40, 100, 240, 180);
        waitFor("the installation", () -> !installer.isAlive());

        // getUDFile gives the extract's location from the book's ean and the element id r-ud.
        File extract = UDMaker.getUDFile(book.ean, "r-ud");
        String html = new String(Files.readAllBytes(extract.toPath()), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("width: 200px; height: 80px;"));
        assertTrue(html, html.contains("margin-left: -40px; margin-top: -100px;"));
        // The extract frames the whole page at its right and bottom size (240×180), and the
        // margins and fixed size crop it to the region.
        assertTrue(html, html.contains("<iframe src=\"file://" + book.dir + "/OEBPS/page2.xhtml\" width=\"240\" height=\"180\""));

        // The page shows it in the resource viewer.
        EPUBReaderActivity reader = Library.openBook("Geo 5e").get();
        // This is the web view of the page shown; its JSInterface object gets the page's call when
        // the element is used, made here by hand with left, top, width and height 40, 100, 200 and
        // 80.
        WebView shown = (WebView) reader.getCurrentPageFragment().getView().findViewById(R.id.epub_webview);
        ((EPUBWebView.JavaScriptInterface) shadowOf(shown).getJavascriptInterface("JSInterface"))
                .ud("r-ud", 40, 100, 200, 80, 1f, "r-ud");
        String viewer = ResourcesTest.shown(ResourcesTest.viewer());
        // The viewer must load the extract by its absolute path, with the #override=false fragment
        // appended.
        assertTrue(viewer, viewer.contains("src=\"" + extract.getAbsolutePath() + "#override=false\""));

        // Removing the book removes its extracts.
        reader.getEpubManager().removeEpub();
        // Removing the book through the reader's manager must also delete the extract file written
        // during installation.
        assertFalse(extract.exists());
    }
}
