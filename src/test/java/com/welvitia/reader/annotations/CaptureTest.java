/*
 * Robolectric tests that open the reader on an installed book, switch on its capture editor and
 * drag on the editor's view to press the capture region's buttons. Each test then checks the
 * confirm dialog, the capture rows stored through the DAO, the JPEG written under the book's
 * directory, and the right-hand cart table. startCapture sets the activity up, lays out the
 * current page's web view and only then presses the capture button. tapRegion derives touch points
 * from the editor's viewport and translation, so it needs that editor already shown.
 */
package com.welvitia.reader.annotations;

import static com.welvitia.testsupport.AnnotationFixtures.drag;
import static com.welvitia.testsupport.AnnotationFixtures.installedBook;
import static com.welvitia.testsupport.AnnotationFixtures.layOutLikeTheEngine;
import static com.welvitia.testsupport.AnnotationFixtures.readerIntent;
import static com.welvitia.testsupport.TestSupport.settle;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.editor.CaptureEditor;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.testsupport.DocumentFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Capturing a region of a page from the reader's capture button. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    /** The reader on the book's first page, its page laid out, with the capture region shown. */
    private static EPUBReaderActivity startCapture() throws Exception {
        // setup() drives the activity through create, start and resume; settle(300) then runs
        // before the page fragment's view is read.
        EPUBReaderActivity reader = Robolectric.buildActivity(EPUBReaderActivity.class, readerIntent(installedBook()))
                .setup().get();
        settle(300);
        // The page's web view is laid out with the fixture before tb_capture is pressed, so the
        // editor opens over a measured page.
        layOutLikeTheEngine(reader.getCurrentPageFragment().getView().findViewById(R.id.epub_webview));
        reader.findViewById(R.id.tb_capture).performClick();
        settle(100);
        return reader;
    }

    /**
     * Taps the region (300 x 300, centred on the page unless moved by dx) inset from its corner:
     * its close button is top left, its capture button bottom right.
     */
    private static void tapRegion(EPUBReaderActivity reader, float dx, boolean captureButton) {
        // The touch point is the viewport centre plus its translation, dx and a signed inset: for
        // a centre of (400, 600) with no translation, dx 0 and the capture button, the drag lands
        // at (510, 710); for the close button it lands at (290, 490).
        CaptureEditor editor = reader.getCaptureEditor();
        Rect page = editor.getViewPort();
        Point t = editor.getViewPortTranslate();
        float inset = captureButton ? 110 : -110;
        drag(reader.findViewById(R.id.capture_editor_view), page.centerX() + t.x + dx + inset, page.centerY() + t.y + inset);
    }

    /**
     * Scans the attached fragments and returns the first CaptureConfirmDialogFrament, or null when
     * none is attached; callers use the result without a check.
     */
    private static DialogFragment confirmDialog(EPUBReaderActivity reader) {
        for (Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CaptureConfirmDialogFrament) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Every capture row in the database, with no filter by book or page, so the size checks count
     * all stored captures.
     */
    private static List<CaptureItemEntity> captures() throws Exception {
        return HelperFactory.getHelper().getCaptureItemDao().queryForAll();
    }

    @Test
    public void closingTheReadersCaptureViewerEndsTheReader() throws Exception {
        // The intent opens the reader in capture-display mode, pointing at an existing capture's
        // file and id through the three extras.
        Intent show = readerIntent(installedBook());
        CaptureItemEntity capture = DocumentFixtures.capture("Triangles", 0);
        show.putExtra(EPUBReaderActivity.EXTRA_DISPLAY_CAPTURE, true)
                .putExtra(EPUBReaderActivity.EXTRA_DISPLAY_CAPTURE_PATH, capture.getFilePath())
                .putExtra(EPUBReaderActivity.EXTRA_DISPLAY_CAPTURE_ID, capture.getId());
        ActivityController<EPUBReaderActivity> controller = Robolectric.buildActivity(EPUBReaderActivity.class, show).setup();

        // getLatestDialog is the capture viewer that setup() opened; its close button is pressed
        // directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.tb_capture_close).performClick();
        settle(100);
        assertTrue(controller.get().isFinishing());
        // The remaining lifecycle steps are run so the finishing activity is torn down before the
        // next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aCapturedRegionIsWrittenAsAJpegKeptAndListedInTheCaptures() throws Exception {
        // A school tablet: the cart table then has its captures tab.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
        EPUBReaderActivity reader = startCapture();

        // dx 0 with the capture button taps the bottom-right corner of the centred region, which
        // opens the confirm dialog.
        tapRegion(reader, 0, true);
        DialogFragment confirm = confirmDialog(reader);
        TextView title = (TextView) confirm.getDialog().findViewById(R.id.popup_capture_title);
        // The dialog's title is filled with the book's title.
        assertEquals("Sciences 5e", title.getText().toString());
        confirm.getDialog().findViewById(R.id.popup_capture_save).performClick();
        // The cart table the save opens lists the capture: its one row is laid out.
        waitFor("the capture listed in the cart table", () -> {
            ListView shown = (ListView) reader.findViewById(R.id.drawer_carttable_content_list);
            return shown != null && shown.getChildCount() == 1;
        });

        // The capture is read back from the database, not from the list, so both the stored row
        // and the shown row are checked.
        List<CaptureItemEntity> saved = captures();
        assertEquals(1, saved.size());
        CaptureItemEntity capture = saved.get(0);
        assertEquals("Sciences 5e", capture.getTitle());
        assertEquals(com.welvitia.testsupport.AnnotationFixtures.EAN, capture.getEpubEan());
        assertArrayEquals(new int[] {0}, capture.getPages());
        File jpeg = new File(capture.getFilePath());
        assertEquals(new File(reader.getEpubManager().getEpub().getDirectory(), "captures"), jpeg.getParentFile());
        // The file name starts with "0-", matching the page index 0 in getPages, then digits and
        // ".jpg".
        assertTrue(jpeg.getName(), jpeg.getName().matches("0-\\d+\\.jpg"));
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        // Each byte is masked with 0xFF because Java bytes are signed; without it 0xFF would read
        // as -1 and never match the JPEG start marker.
        assertTrue(bytes.length > 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8);

        View cartTable = reader.findViewById(R.id.drawer_right);
        TabLayout tabs = (TabLayout) cartTable.findViewById(R.id.drawer_carttable_tabs);
        // Under the w800dp qualifier the cart table opens on its "Captures" tab.
        assertEquals("Captures", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        ListView list = (ListView) cartTable.findViewById(R.id.drawer_carttable_content_list);
        assertEquals(1, list.getAdapter().getCount());
        // The row title shows the page 1-based, so page index 0 reads "Page 1", followed by the
        // book title.
        assertEquals("Page 1 Sciences 5e", ((TextView) list.getChildAt(0).findViewById(R.id.item_carttable_title)).getText().toString());
    }

    @Test
    public void onAPhoneACaptureOpensTheOnlyCartTableTabAndTheRegionStaysOnThePageAndClosingKeepsNothing() throws Exception {
        // No qualifiers are set here, so the default configuration applies and the cart table has
        // a single tab.
        EPUBReaderActivity reader = startCapture();
        tapRegion(reader, 0, true);
        confirmDialog(reader).getDialog().findViewById(R.id.popup_capture_save).performClick();
        // A fixed settle(1000) gives the save time before the row count is checked.
        settle(1000);
        assertEquals(1, captures().size());
        TabLayout tabs = (TabLayout) reader.findViewById(R.id.drawer_right).findViewById(R.id.drawer_carttable_tabs);
        assertEquals(1, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());

        // Pressing tb_capture again reopens the editor for a second region.
        reader.findViewById(R.id.tb_capture).performClick();
        settle(100);
        CaptureEditor editor = reader.getCaptureEditor();
        assertTrue(editor.isEnable());
        Point t = editor.getViewPortTranslate();
        Rect page = editor.getViewPort();
        // The drag starts at the region's centre in view coordinates and moves 400 to the left in
        // two steps.
        float x = page.centerX() + t.x;
        float y = page.centerY() + t.y;
        drag(reader.findViewById(R.id.capture_editor_view), x, y, x - 100, y, x - 400, y);
        // dx of 150 minus the centre puts the tap at x = 150 + t.x - 110, the close button of a
        // 300-wide region whose left edge sits at 0; the tap only closes the editor if the drag
        // stopped the region at the page's left edge.
        tapRegion(reader, 150 - page.centerX(), false);
        assertFalse(editor.isEnable());
        // Closing the editor adds no row; the count stays at the one capture saved earlier.
        assertEquals(1, captures().size());
    }
}
