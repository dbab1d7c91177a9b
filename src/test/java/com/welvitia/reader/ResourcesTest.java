/*
 * Robolectric tests of the resources a book page opens: showing them, bookmarking, saving to a
 * folder the user picks, and printing. setUp signs a pupil in, installs and opens "Geo 5e", and
 * keeps the reader along with the object its page's WebView registered as "JSInterface". Tests
 * call that object's methods (zoom_image, html, pdf, video, audio…) the way the page's script
 * would. The reader then starts the resource viewer; since Robolectric only records started
 * activities, viewer() builds PopupDisplayerActivity from the recorded intent, and shown() reads
 * the HTML it loaded. Printing goes through PrintActivity, whose WebView exposes its own
 * JavaScript bridge.
 */
package com.welvitia.reader;

import static com.welvitia.testsupport.Device.grantPermissions;
import static com.welvitia.testsupport.PlatformUsers.signIn;
import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.newProcess;
import static com.welvitia.testsupport.TestSupport.startServers;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.hermione.HermioneAppActivity;
import com.welvitia.print.PrintActivity;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.testsupport.BookFolder;
import com.welvitia.testsupport.Library;
import com.welvitia.testsupport.StorageProvider;
import com.welvitia.user.models.UserAuthentification.UserDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubservers.ExbServer;
import stubservers.FileServer;

/** The resources of a book's pages, shown, saved and printed. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * The reader opened in setUp on the installed book; every test uses it.
     */
    private EPUBReaderActivity reader;
    /**
     * The page's JavaScript bridge; calling it stands for taps in the page's script that open
     * resources.
     */
    private EPUBWebView.JavaScriptInterface page;

    @Before
    public void setUp() throws Exception {
        startServers();
        newProcess();
        grantPermissions();
        // A landscape, extra-large 1280×800 mdpi tablet configuration, set before any activity is
        // built.
        RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-xlarge-land-mdpi");
        UserDetails pupil = connectedUser("u-1", "alice", "pupil");
        signIn(pupil, "Alice", "Martin");
        new BookFolder("9780000000134", "Geo 5e").install(pupil);
        reader = Library.openBook("Geo 5e").get();
        WebView shown = (WebView) reader.getCurrentPageFragment().getView().findViewById(R.id.epub_webview);
        // The bridge is read back from the shadow of the current page's WebView under the name the
        // page script uses.
        page = (EPUBWebView.JavaScriptInterface) shadowOf(shown).getJavascriptInterface("JSInterface");
    }

    /** The resource viewer the reader started last, shown. */
    static PopupDisplayerActivity viewer() {
        // The reader does not start the viewer itself under Robolectric; the recorded intent is
        // used to build it here.
        Intent started = Library.started(PopupDisplayerActivity.class);
        PopupDisplayerActivity viewer = Robolectric.buildActivity(PopupDisplayerActivity.class, started).setup().get();
        // The viewer adds its WebView once the resource is set up, so a missing view means it is
        // not ready yet.
        waitFor("the resource shown", () -> viewer.findViewById(R.id.epub_webview) != null);
        return viewer;
    }

    static String shown(PopupDisplayerActivity viewer) {
        WebView view = (WebView) viewer.findViewById(R.id.epub_webview);
        // The viewer fills its WebView with loadDataWithBaseURL; the shadow records the last call,
        // and its data is the generated HTML checked by the tests.
        waitFor("the resource page", () -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void thePagesShowTheirResourcesInTheViewer() throws Exception {
        page.zoom_image("res/zoom.jpg", 10, 20, "r-zoom");
        String zoom = shown(viewer());
        // An image zoom is wrapped in an HTML page with the title "Image zoom" that references the
        // image's path.
        assertTrue(zoom.contains("<title>Image zoom</title>") && zoom.contains("res/zoom.jpg"));

        page.html("res/quiz.html", "r-html");
        PopupDisplayerActivity quiz = viewer();
        // An HTML resource is embedded in a full-size iframe whose src carries the fragment
        // override=false.
        assertTrue(shown(quiz).contains("<iframe scrollbar=\"false\" width=\"100%\" height=\"100%\" src=\"res/quiz.html#override=false\""));
        // The viewer's title is filled in later than the page, so it is awaited separately.
        waitFor("its title", () -> "A quiz".equals(ReaderTest.text(quiz, R.id.popup_resource_title)));

        page.calques("res/calques.html", 0, 0);
        assertTrue(shown(viewer()).contains("<title>Layers</title>"));
        page.plans("res/plans.html", 0, 0, "r-plans");
        assertTrue(shown(viewer()).contains("<title>Map</title>"));

        // The device's media player knows the book's film and song.
        for (String media : new String[] {"res/film.mp4", "res/song.mp3"}) {
            // Each media path is registered as base folder plus relative path, with a 5000 ms
            // duration and a 10 ms preparation delay, so the shadow media player can prepare these
            // sources.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                    reader.getEpubManager().getPagesBaseDir() + media), new ShadowMediaPlayer.MediaInfo(5000, 10));
        }
        page.video("res/film.mp4", "", "r-video");
        PopupDisplayerActivity film = viewer();
        waitFor("the video", () -> film.findViewById(R.id.video_view_container).getVisibility() == View.VISIBLE);

        page.pdf("res/sheet.pdf", "r-pdf");
        PopupDisplayerActivity sheet = viewer();
        waitFor("the PDF", () -> sheet.findViewById(R.id.pdf_view_container).getVisibility() == View.VISIBLE);

        // An image of the resources' index, bookmarked from the viewer.
        reader.showPopup(EPUBRessource.find(reader.getEpubManager(), "r-img"));
        PopupDisplayerActivity map = viewer();
        String image = shown(map);
        assertTrue(image.contains("<title>Image analysis</title>") && image.contains("<img alt=\"image\" src=\"res/map.jpg\">"));
        waitFor("the bookmark button", () -> map.findViewById(R.id.tb_resource_add_favorite).isEnabled());
        map.findViewById(R.id.tb_resource_add_favorite).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After bookmarking, the button is disabled so the same resource cannot be added twice.
        assertFalse(map.findViewById(R.id.tb_resource_add_favorite).isEnabled());
        BookmarkItemModel bookmark = HelperFactory.getHelper()
                .getBookmarkItemDao().queryForAll().get(0);
        assertEquals("r-img", bookmark.getRessource().id);
        // The bookmark keeps the resource's id and the page index it belongs to, here 1.
        assertEquals(1, bookmark.getPageIndex());

        page.audio("res/song.mp3", "r-audio");
        // Audio does not open the viewer: the reader itself shows a playback dialog fragment,
        // detected by its class name among the fragments.
        waitFor("the player", () -> reader.getSupportFragmentManager().getFragments().toString().contains("PlaybackDialogFragment"));
    }

    @Test
    public void aResourceIsSavedIntoTheFolderTheUserPicks() throws Exception {
        // Registers the stub document provider whose tree URIs and files the test uses below.
        StorageProvider.register();
        page.pdf("res/sheet.pdf", "r-pdf");
        PopupDisplayerActivity sheet = viewer();
        waitFor("the save button", () -> sheet.findViewById(R.id.tb_resource_download).getVisibility() == View.VISIBLE);

        sheet.findViewById(R.id.tb_resource_download).performClick();
        // Saving asks the user for a folder through ACTION_OPEN_DOCUMENT_TREE, started for a
        // result.
        ShadowActivity.IntentForResult picker = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // Answering RESULT_OK with the tree for Download/Geo stands for the user picking that
        // folder.
        shadowOf(sheet).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(StorageProvider.tree("Download/Geo")));

        // The copy keeps the resource's file name, so res/sheet.pdf lands as sheet.pdf in the
        // picked folder, whose document id is primary:Download/Geo.
        File saved = StorageProvider.file("primary:Download/Geo/sheet.pdf");
        waitFor("the copy", saved::isFile);
        assertEquals("%PDF-1.4\n%%EOF\n", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // Success is reported with the popup_download_success string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.popup_download_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAudioResourceThatCannotBeSavedIntoThePickedFolderSaysSo() throws Exception {
        // Every source gets media info, so the player can prepare whatever path the audio resource
        // resolves to.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 10));
        // The platform lists r-audio for this book as an audio resource named "Song".
        ExbServer.addResource("9780000000134", "r-audio", "Song", "audio");
        page.audio("res/song.mp3", "r-audio");
        waitFor("the player", () -> reader.getSupportFragmentManager().getFragments().toString().contains("PlaybackDialogFragment"));
        // The save button is in the playback dialog, not in a viewer activity.
        View save = ShadowDialog.getLatestDialog().findViewById(R.id.button_download);
        waitFor("the save button", () -> save.getVisibility() == View.VISIBLE);
        save.performClick();

        // A folder of a memory card that is not in the device.
        Intent picker = shadowOf(reader).getNextStartedActivityForResult().intent;
        shadowOf(reader).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildTreeDocumentUri(StorageProvider.AUTHORITY, "1234-5678:Music")));
        // A folder that cannot be written to ends with the download_error toast and no success
        // message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageAndAResourceArePrintedThroughThePrintPage() throws Exception {
        ((ViewPager) reader.findViewById(R.id.reader_viewpager)).setCurrentItem(2);
        reader.findViewById(R.id.actionMenuView).performClick();
        reader.findViewById(R.id.toolbar_print).performClick();
        // Printing opens PrintActivity for a result with its own request code.
        ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(PrintActivity.REQUEST_CODE, started.requestCode);
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class, started.intent).setup().get();
        WebView printPage = (WebView) print.findViewById(R.id.web_view);
        // The print page is a web app; its route gets the book's EAN, the 1-based page and the
        // layout type fxl.
        assertTrue(shadowOf(printPage).getLastLoadedUrl().endsWith("/dist/index.html#/print?ean=9780000000134&page=3&type=fxl"));

        // The print page hands over the printable file it made: the app fetches it and shares it
        // with a printing app.
        FileServer.put("/print/9780000000134-3.pdf", "%PDF-1.4 page 3".getBytes(StandardCharsets.UTF_8));
        // As on a device, the public Downloads folder lies in the shared storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ((HermioneAppActivity.EneWebJavaScriptInterface) shadowOf(printPage).getJavascriptInterface("JSInterface"))
                .print("http://files.publisher.example/print/9780000000134-3.pdf");
        // A one-element array holds the found chooser, since the lambda cannot assign a local
        // variable.
        Intent[] chooser = new Intent[1];
        waitFor("the file shared", () -> {
            // Drains the activities the print screen started, skipping any that are not a chooser,
            // until one is found or none remain.
            for (Intent i; chooser[0] == null && (i = shadowOf(print).getNextStartedActivity()) != null; ) {
                chooser[0] = Intent.ACTION_CHOOSER.equals(i.getAction()) ? i : null;
            }
            return chooser[0] != null;
        });
        // The chooser wraps the ACTION_SEND intent that carries the file.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The file leaves the app as a content link that the printing app is allowed to read.
        Uri printable = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", printable.getScheme());
        // The grant flag lets the chosen printing app read the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor file = print.getContentResolver().query(printable, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            // Queried through the content resolver, the link's display name is the downloaded
            // file's name, 9780000000134-3.pdf.
            assertEquals("9780000000134-3.pdf", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
        File printed = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "9780000000134-3.pdf");
        // The fetched bytes are also kept in the public Downloads folder under the same name.
        assertEquals("%PDF-1.4 page 3", new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8));

        page.pdf("res/sheet.pdf", "r-pdf");
        PopupDisplayerActivity sheet = viewer();
        waitFor("the print button", () -> sheet.findViewById(R.id.tb_resource_print).getVisibility() == View.VISIBLE);
        sheet.findViewById(R.id.tb_resource_print).performClick();
        PrintActivity printResource = Robolectric.buildActivity(PrintActivity.class,
                shadowOf(sheet).getNextStartedActivityForResult().intent).setup().get();
        // Printing a resource sends its id instead of a page number, so the route gets
        // resourceId=r-pdf and no page or type.
        assertTrue(shadowOf((WebView) printResource.findViewById(R.id.web_view)).getLastLoadedUrl()
                .endsWith("#/print?ean=9780000000134&resourceId=r-pdf"));
    }
}
