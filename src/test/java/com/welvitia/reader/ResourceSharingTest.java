/*
 * Robolectric tests of sharing from the resource viewer's share popup. Each test signs a teacher
 * in, registers spaces on the stub ExbServer, opens PopupDisplayerActivity (or the reader's
 * capture viewer) on a capture or a book resource, and presses the share button. They then pick a
 * space in the popup's spinner and share. The result is checked two ways: the latest toast, and
 * the documents the stub server recorded for the chosen space. The helpers chain together:
 * captureSharePopup writes an image, installs the book and calls sharePopup, while
 * shareWithTheOnlySpace expects a popup that lists exactly one space.
 */
package com.welvitia.reader;

import static com.welvitia.testsupport.Classrooms.dialog;
import static com.welvitia.testsupport.PlatformUsers.signIn;
import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.testsupport.AnnotationFixtures;
import com.welvitia.testsupport.BookFolder;
import com.welvitia.testsupport.Classrooms;
import com.welvitia.testsupport.DocumentFixtures;
import com.welvitia.testsupport.TestSupport;
import com.welvitia.user.models.UserAuthentification.UserDetails;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubservers.ExbServer;

/** A teacher shares a resource with a class. */
@RunWith(RobolectricTestRunner.class)
public class ResourceSharingTest {

    @Before
    public void startServers() throws Exception {
        // Runs before each test, so every test starts with its servers and process state set up
        // again before any space or user is added.
        TestSupport.startServers();
        TestSupport.newProcess();
        // The leading "+" adds sw600dp to the current qualifiers, so resources resolve as on a
        // screen at least 600dp wide.
        RuntimeEnvironment.setQualifiers("+sw600dp");
    }

    /** The book 9781234567897, bought and installed, with an image. */
    private static EPUBInfo installBook(UserDetails teacher) throws Exception {
        BookFolder maths = new BookFolder("9781234567897", "Maths 6e");
        EPUBInfo book = maths.install(teacher);
        // The file holds the three characters "png" rather than image data; the last test's
        // resource refers to it through its href images/fig.png.
        TestSupport.write(maths.dir, "OEBPS/images/fig.png", "png");
        return book;
    }

    /** The resource viewer started with the intent, and the share popup its button opens once shown. */
    private static AlertDialog sharePopup(Intent viewer) {
        PopupDisplayerActivity screen = Classrooms.open(PopupDisplayerActivity.class, viewer);
        View share = screen.findViewById(R.id.tb_resource_share);
        // The share button is not visible as soon as the activity is open, so clicking before it
        // shows would not open the popup.
        waitFor("the share button", () -> share.getVisibility() == View.VISIBLE);
        share.performClick();
        return dialog();
    }

    /** The share popup of a "Triangles" capture of the teacher's book, once it lists her two spaces. */
    private static AlertDialog captureSharePopup(UserDetails teacher) throws Exception {
        // A real 40×30 PNG is written into the app's private "captures" folder, so the shared
        // capture has a non-empty file and the fileSize > 0 checks can pass.
        File image = new File(context().getDir("captures", Context.MODE_PRIVATE), "capture-1.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The capture names the EAN 9781234567897, the book installed here, before the viewer is
        // opened on it.
        installBook(teacher);
        CaptureItemEntity capture = new CaptureItemEntity();
        capture.setEpubEan("9781234567897");
        capture.setTitle("Triangles");
        capture.setFilePath(image.getPath());
        AlertDialog popup = sharePopup(PopupDisplayerActivity.setResource(capture).buildIntent());
        Spinner spaces = (Spinner) popup.findViewById(R.id.dropdown_userclass);
        // Both capture tests register two spaces before calling this, so a count of 2 means the
        // spinner is filled from the server.
        waitFor("the spaces", () -> spaces.getCount() == 2);
        return popup;
    }

    /** Shares from the popup with the one space it lists, and waits for the outcome. */
    private static void shareWithTheOnlySpace(AlertDialog popup) {
        Spinner spaces = (Spinner) popup.findViewById(R.id.dropdown_userclass);
        // With a single entry the spinner's default selection is that space, so pressing share
        // needs no selection step.
        waitFor("the space", () -> spaces.getCount() == 1);
        popup.findViewById(R.id.popup_share).performClick();
        // Any toast counts as the outcome; the callers read the stub server's documents afterwards
        // to tell what was sent.
        waitFor("the outcome", () -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void aTeacherSharesACaptureWithHerClass() throws Exception {
        UserDetails teacher = connectedUser("mdupont", "mdupont", "teacher");
        signIn(teacher, "Marie", "Dupont");
        // The teacher's own space has no class (null) and only her as a member.
        ExbServer.addSpace("My space", null, "exb-mdupont");
        // The class space "Maths" for class 6A has two members; its returned id is what the
        // server's recorded documents are read by.
        String classSpace = ExbServer.addSpace("Maths", "6A", "exb-mdupont", "exb-lbernard");
        AlertDialog popup = captureSharePopup(teacher);
        Spinner spaces = (Spinner) popup.findViewById(R.id.dropdown_userclass);
        // The own space is listed by name alone, a class space as name and class joined by a
        // colon, e.g. "Maths:6A".
        assertEquals("My space", spaces.getItemAtPosition(0));
        assertEquals("Maths:6A", spaces.getItemAtPosition(1));
        spaces.setSelection(1);
        // Choosing the class space makes the end-date button appear; sharing before it shows would
        // not test the class path.
        waitFor("the end date", () -> popup.findViewById(R.id.bt_Calendar).getVisibility() == View.VISIBLE);
        popup.findViewById(R.id.popup_share).performClick();

        waitFor("the outcome", () -> ShadowToast.getLatestToast() != null);
        // The toast has its own view, so its message is read from txt_status rather than from the
        // toast's text.
        assertEquals("Shared with 6A", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.txt_status)).getText().toString());
        // The recorded document takes its name from the capture's title and its userId from the
        // teacher's platform id; "image" is the file type.
        JSONObject shared = ExbServer.documents(classSpace).get(0);
        assertEquals("Triangles", shared.getString("name"));
        assertEquals("exb-mdupont", shared.getString("userId"));
        assertEquals("image", shared.getJSONObject("document").getString("fileType"));
        assertTrue(shared.getInt("fileSize") > 0);
    }

    @Test
    public void anEndDateSetForAClassIsNotSentWhenTheTeacherGoesBackToHerOwnSpace() throws Exception {
        UserDetails teacher = connectedUser("mdupont", "mdupont", "teacher");
        signIn(teacher, "Marie", "Dupont");
        String ownSpace = ExbServer.addSpace("My space", null, "exb-mdupont");
        ExbServer.addSpace("Maths", "6A", "exb-mdupont", "exb-lbernard");
        AlertDialog popup = captureSharePopup(teacher);
        Spinner spaces = (Spinner) popup.findViewById(R.id.dropdown_userclass);
        spaces.setSelection(1);
        View endDate = popup.findViewById(R.id.bt_Calendar);
        waitFor("the end date", () -> endDate.getVisibility() == View.VISIBLE);
        // Opening the calendar and confirming the date picker sets an end date while the class
        // space is selected.
        endDate.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        spaces.setSelection(0);
        // Going back to position 0, the own space, hides the end-date button again.
        waitFor("the end date hidden", () -> endDate.getVisibility() == View.GONE);
        popup.findViewById(R.id.popup_share).performClick();

        waitFor("the outcome", () -> ShadowToast.getLatestToast() != null);
        JSONObject shared = ExbServer.documents(ownSpace).get(0);
        // The date chosen for the class must not reach the metaData of the document shared into
        // the own space.
        assertFalse(shared.getJSONObject("document").getJSONObject("metaData").has("endDate"));
    }

    @Test
    public void theReadersCaptureViewerSharesTheCaptureItShows() throws Exception {
        UserDetails teacher = connectedUser("mdupont", "mdupont", "teacher");
        signIn(teacher, "Marie", "Dupont");
        String classSpace = ExbServer.addSpace("Maths", "6A", "exb-mdupont", "exb-lbernard");
        EPUBInfo book = installBook(teacher);
        CaptureItemEntity capture = DocumentFixtures.capture("Triangles", 0);
        // The reader is started in capture-display mode with the capture's file path and id,
        // instead of on a page.
        Intent show = AnnotationFixtures.readerIntent(book)
                .putExtra(EPUBReaderActivity.EXTRA_DISPLAY_CAPTURE, true)
                .putExtra(EPUBReaderActivity.EXTRA_DISPLAY_CAPTURE_PATH, capture.getFilePath())
                .putExtra(EPUBReaderActivity.EXTRA_DISPLAY_CAPTURE_ID, capture.getId());
        Robolectric.buildActivity(EPUBReaderActivity.class, show).setup();

        // The reader shows the capture in a dialog, whose share button opens the same share popup.
        ShadowDialog.getLatestDialog().findViewById(R.id.tb_capture_share).performClick();
        // Only the class space exists, so the popup lists exactly the one space the helper
        // expects.
        shareWithTheOnlySpace(dialog());
        JSONObject shared = ExbServer.documents(classSpace).get(0);
        assertEquals("Triangles", shared.getString("name"));
        assertTrue(shared.getInt("fileSize") > 0);
    }

    @Test
    public void aBooksResourceIsSharedOnlyWhenThePlatformListsItAndCarriesThePlatformsDocument() throws Exception {
        UserDetails teacher = connectedUser("mdupont", "mdupont", "teacher");
        signIn(teacher, "Marie", "Dupont");
        String classSpace = ExbServer.addSpace("Maths", "6A", "exb-mdupont", "exb-lbernard");
        // The platform lists only fig-1 for this book; fig-2 below is known to the book alone.
        ExbServer.addResource("9781234567897", "fig-1", "Triangle figure", "image");
        installBook(teacher);
        EPUBRessource unlisted = new EPUBRessource();
        unlisted.id = "fig-2";
        unlisted.type = "image";
        unlisted.href = "images/fig.png";
        unlisted.titre = "Square";
        PopupDisplayerActivity other = Classrooms.open(PopupDisplayerActivity.class,
                PopupDisplayerActivity.setResource(unlisted, "9781234567897").buildIntent());
        waitFor("the resource", () -> other.findViewById(R.id.popup_resource_title).getVisibility() == View.VISIBLE);
        // Once the unlisted resource is shown, its share button stays hidden.
        assertEquals(View.GONE, other.findViewById(R.id.tb_resource_share).getVisibility());
        other.finish();

        // The same resource object, now with the listed id, gets a visible share button.
        unlisted.id = "fig-1";
        shareWithTheOnlySpace(sharePopup(PopupDisplayerActivity.setResource(unlisted, "9781234567897").buildIntent()));
        JSONObject shared = ExbServer.documents(classSpace).get(0);
        // The shared name is the platform's "Triangle figure", not the book's own title "Square".
        assertEquals("Triangle figure", shared.getString("name"));
        JSONObject document = shared.getJSONObject("document");
        // The document's id, its "module" type and its lookup url come from the platform's entry,
        // not from the EPUB resource.
        assertEquals("res-1", document.getString("id"));
        assertEquals("module", document.getString("type"));
        assertEquals("https://exb.publisher.example/lookup/fig-1", document.getString("url"));
    }
}
