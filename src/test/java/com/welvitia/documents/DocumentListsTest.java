/*
 * Drives the reader's cart table drawer and the personal workspace through their real views, with
 * documents stored beforehand by the fixtures, then checks what the rows show and what the data
 * managers of CoreDataManager hold afterwards. Each test first seeds bookmarks, captures, folders
 * or graphics, then opens the book or the workspace. Before acting, it waits on the screen with
 * waitFor or settle, since the lists are only expected to fill after the triggering call returns.
 * The cart table helpers read row titles and work the options popup. The workspace tests use grid
 * cells and the rename and delete dialogs, and the last test reads the share intent that the
 * folder controller starts.
 */
package com.welvitia.documents;

import static com.welvitia.testsupport.DocumentFixtures.EAN;
import static com.welvitia.testsupport.DocumentFixtures.bookmark;
import static com.welvitia.testsupport.DocumentFixtures.capture;
import static com.welvitia.testsupport.DocumentFixtures.cells;
import static com.welvitia.testsupport.DocumentFixtures.mathsOnATablet;
import static com.welvitia.testsupport.DocumentFixtures.tapCell;
import static com.welvitia.testsupport.TestSupport.describe;
import static com.welvitia.testsupport.TestSupport.settle;
import static com.welvitia.testsupport.TestSupport.startServers;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.context.folder.FolderController;
import com.welvitia.context.folder.FolderItemsManager;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.annotations.database.AnnotationController;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.model.DocumentBackground;
import com.welvitia.reader.drawerfragments.CartTableFragment;
import com.welvitia.testsupport.DocumentFixtures;
import com.welvitia.testsupport.Library;
import com.welvitia.workspaces.personal.PersonalWorkspaceActivity;
import com.welvitia.workspaces.personal.PersonalWorkspaceController;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The lists of my documents, per book (the reader's cart table) and free (the workspace). */
@RunWith(RobolectricTestRunner.class)
public class DocumentListsTest {

    /**
     * The fixture book, fetched again for each test; the bookmark fixture is attached to it.
     */
    private EPUBInfo book;

    @Before
    public void start() throws Exception {
        // The servers come up before any fixture or screen is made.
        startServers();
        book = mathsOnATablet();
    }

    /**
     * Joins the title of each row the ListView has as a child, each followed by '|', so a single
     * bookmark reads "Page 2 Fractions|" and an empty list reads "". Only rows that have been laid
     * out are read.
     */
    private static String rows(Fragment drawer) {
        ListView list = drawer.getView().findViewById(R.id.drawer_carttable_content_list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.item_carttable_title)).getText()).append('|');
        }
        return out.toString();
    }

    /** Taps the reader's cart table button and gives the drawer once its view is made. */
    private static Fragment openCartTable(EPUBReaderActivity reader) {
        // The fragment is looked up with the CartTableFragment class's toString() as its tag. The
        // first wait covers the fragment being added after the click, and the second covers its
        // view being created, because getView() is null until then.
        reader.findViewById(R.id.tb_cart_table).performClick();
        waitFor("the cart table", () -> reader.getSupportFragmentManager()
                .findFragmentByTag(CartTableFragment.class.toString()) != null);
        Fragment drawer = reader.getSupportFragmentManager().findFragmentByTag(CartTableFragment.class.toString());
        waitFor("the drawer's view", () -> drawer.getView() != null);
        return drawer;
    }

    /**
     * Opens the row's options button, then picks the item by calling the click listener that
     * Robolectric's shadow recorded on the latest popup menu, with no tap on a shown menu.
     */
    private static void pickOption(View row, int option) {
        row.findViewById(R.id.item_carttable_options).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(option));
    }

    @Test
    public void theReadersCartTableListsTheBooksDocumentsByKindAndRenamesAndDeletesThem() throws Exception {
        // A bookmark on page index 1. Rows print the page one higher, so it lists as "Page 2
        // Fractions".
        bookmark(book, "Fractions", null, 1);
        // A capture on page index 2, which the second tab lists as "Page 3 Triangle".
        CaptureItemEntity triangle = capture("Triangle", 2);
        EPUBReaderActivity reader = Library.openBook("Maths 6e").get();
        // Loads the page entity of an annotation controller built on the reader's EPUB manager
        // before the drawer opens. The third tab below is expected to start with a row for page 1.
        new AnnotationController(new Rect(600, 800), null, reader.getEpubManager(), 0).loadPageEntity(true);

        Fragment drawer = openCartTable(reader);
        // The first tab, shown by default, holds the bookmarks.
        waitFor("the bookmarks", () -> rows(drawer).equals("Page 2 Fractions|"));
        // the favourites' "pages" filter hides the bookmarks of pages
        View pages = drawer.getView().findViewById(R.id.drawer_carttable_favoris_filter_pages);
        // The filter is a toggle: the first click empties the list and the second click brings the
        // row back.
        pages.performClick();
        settle(100);
        assertEquals("", rows(drawer));
        pages.performClick();
        settle(100);
        assertEquals("Page 2 Fractions|", rows(drawer));
        TabLayout tabs = drawer.getView().findViewById(R.id.drawer_carttable_tabs);
        // Tab index 1 holds the captures and index 2 holds the third kind.
        tabs.getTabAt(1).select();
        settle(100);
        assertEquals("Page 3 Triangle|", rows(drawer));
        tabs.getTabAt(2).select();
        settle(100);
        // Only the prefix is checked, and the rows are passed as the failure message.
        assertTrue(rows(drawer), rows(drawer).startsWith("Page 1"));

        // rename the capture: the row turns into an edit field, the confirmed title is stored
        tabs.getTabAt(1).select();
        settle(100);
        ListView list = drawer.getView().findViewById(R.id.drawer_carttable_content_list);
        // The rename option on the capture row, which is the only row of that tab.
        pickOption(list.getChildAt(0), R.id.cartable_options_rename);
        settle(100);
        View row = list.getChildAt(0);
        TextView edit = row.findViewById(R.id.item_carttable_title_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText("Right triangle");
        // After the confirm, both the stored capture (read by its id) and the shown row carry the
        // new title, and the row keeps its "Page 3" prefix.
        row.findViewById(R.id.item_carttable_confirm).performClick();
        assertEquals("Right triangle",
                CoreDataManager.getInstance().getCaptureDataManager().read(triangle.getId()).getTitle());
        assertEquals("Page 3 Right triangle", ((TextView) row.findViewById(R.id.item_carttable_title)).getText().toString());

        // delete the bookmark: gone from the list and the database
        tabs.getTabAt(0).select();
        settle(100);
        // Back on the bookmarks tab, deleting its only row empties the list.
        pickOption(list.getChildAt(0), R.id.cartable_options_delete);
        settle(100);
        assertEquals("", rows(drawer));
        // With no rows left, the empty-list view is shown.
        assertEquals(View.VISIBLE, drawer.getView().findViewById(R.id.drawer_cartable_list_empty).getVisibility());
        // The bookmark is also gone from the store for this book's EAN.
        assertTrue(CoreDataManager.getInstance().getBookmarkDataManager().getAll(EAN).isEmpty());
    }

    @Test
    public void theCartTableOpenedAgainListsTheBookmarksMadeSince() throws Exception {
        bookmark(book, "Fractions", null, 1);
        EPUBReaderActivity reader = Library.openBook("Maths 6e").get();
        Fragment drawer = openCartTable(reader);
        waitFor("the bookmark", () -> rows(drawer).equals("Page 2 Fractions|"));
        // The drawer is closed first, so the later wait shows that adding a bookmark opens it
        // again.
        drawer.getView().findViewById(R.id.drawer_close).performClick();

        // bookmarking the page shown opens the cart table again
        reader.findViewById(R.id.tb_favorits).performClick();
        // The title dialog is taken as the latest alert dialog after the bookmark button is
        // clicked.
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.favorits_title)).setText("Numbers");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // getView() is checked first because the closed drawer may have no view, and rows() would
        // then fail. Both rows are matched with contains because their order is not asserted.
        // "Page 1 Numbers" means the reader was showing page index 0.
        waitFor("both bookmarks", () -> drawer.getView() != null
                && rows(drawer).contains("Page 1 Numbers|") && rows(drawer).contains("Page 2 Fractions|"));
    }

    /**
     * The same listener call as pickOption, for a menu the caller has already opened.
     */
    private static void pick(int item) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void theWorkspaceListsFoldersAndFreeDocumentsAndCreatesRenamesAndDeletesThem() throws Exception {
        bookmark(book, "Fractions", null, 1);
        // Positions 1 for the folder and 2 for the drawing give the home order "Lesson
        // 1|Drawing|".
        FolderItemModel lesson = FolderItemModel.create();
        lesson.setTitle("Lesson 1");
        lesson.setPosition(1);
        lesson.push();
        // A graphic made by a manager given -1, with a title, size, line background and opaque
        // white ARGB colour. The home listing below expects it to appear there.
        GraphicItemModel drawing = new FolderItemsManager(-1).createGraphic("Drawing", new Rect(600, 800),
                DocumentBackground.LINE, 0xffffffff);
        drawing.setPosition(2);
        drawing.push();
        PersonalWorkspaceActivity workspace = DocumentFixtures.openWorkspace(
                Library.openBook("Maths 6e").get(), R.id.reader_toolbar);

        // home: folders and free documents; the book's bookmark stays in the book's lists
        waitFor("the home of the workspace", () -> cells(workspace).equals("Lesson 1|Drawing|"));
        // The folder tree's description is expected to hold the folder title in quotes.
        assertTrue(describe(workspace.findViewById(R.id.folder_tree)).contains("\"Lesson 1\""));

        // a new folder from the add cell, named in the rename dialog that follows
        GridView grid = workspace.findViewById(R.id.document_collection);
        // Grid child 0 is the add cell, which is not among the titles that cells() returns.
        grid.getChildAt(0).performClick();
        pick(R.id.new_folder);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.edit_title)).setText("Lesson 2");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the new folder", () -> cells(workspace).contains("Lesson 2"));
        // Two folders are stored: "Lesson 1" and the new "Lesson 2".
        assertEquals(2, CoreDataManager.getInstance().getFolderDataManager().getAll().size());

        // rename and delete a document from its menu
        View cell = grid.getChildAt(cells(workspace).split("\\|").length);
        assertEquals("Drawing", ((TextView) cell.findViewById(R.id.document_item_text)).getText().toString());
        cell.findViewById(R.id.context_menu_btn).performClick();
        pick(R.id.rename);
        rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.edit_title)).setText("Map");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the renamed drawing", () -> cells(workspace).contains("Map|"));
        // Only one graphic is stored, so get(0) is the renamed drawing.
        assertEquals("Map", CoreDataManager.getInstance().getGraphicDataManager().getAll().get(0).getTitle());

        cell.findViewById(R.id.context_menu_btn).performClick();
        pick(R.id.delete);
        // Delete asks for confirmation first, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the drawing deleted", () -> !cells(workspace).contains("Map"));
        // The graphic store is empty after the delete.
        assertTrue(CoreDataManager.getInstance().getGraphicDataManager().getAll().isEmpty());
    }

    /**
     * The selection tool bar of the workspace is built by no screen of the app: its calls
     * (selection mode on, share) are made here on the folder's controller, and the documents are
     * picked by tapping their cells as in selection mode.
     */
    @Test
    public void selectedDocumentsOfAFolderAreSentByEmail() throws Exception {
        // A folder with no position set, made to hold all three documents.
        FolderItemModel lesson = FolderItemModel.create();
        lesson.setTitle("Lesson 1");
        lesson.push();
        BookmarkItemModel fractions = bookmark(book, "Fractions", null, 1);
        CaptureItemEntity triangle = capture("Triangle", 2);
        // The map is created through a manager given the folder's id.
        GraphicItemModel map = new FolderItemsManager(lesson.getId()).createGraphic("Map", new Rect(600, 800),
                DocumentBackground.LINE, 0xffffffff);
        // The bookmark and capture were made outside the folder, so each document is moved into it
        // and pushed before the workspace opens.
        for (AbstractDocumentItemModel document : new AbstractDocumentItemModel[] {fractions, triangle, map}) {
            document.setFolder(lesson);
            document.push();
        }
        PersonalWorkspaceActivity workspace = DocumentFixtures.openWorkspace(
                Library.openBook("Maths 6e").get(), R.id.reader_toolbar);
        tapCell(workspace, "Lesson 1");
        waitFor("the lesson", () -> cells(workspace).contains("Map|"));
        // After tapping the folder cell, the navigation's current entry is that folder's
        // controller, which the selection calls need.
        FolderController folder = (FolderController) PersonalWorkspaceController.getInstance().getNavigation().getCurrent();

        // settle lets selection mode take effect before the cells are tapped.
        folder.doEnableSelectionMode();
        settle(200);
        tapCell(workspace, "Fractions");
        tapCell(workspace, "Triangle");
        tapCell(workspace, "Map");
        // Triangle is tapped twice. The checks below expect only the bookmark's page links in the
        // body and a single file, the map's cover.
        tapCell(workspace, "Triangle");
        folder.doShareSelectedItems();

        // The share is wrapped in a chooser, and the mail intent rides in its EXTRA_INTENT.
        Intent chooser = shadowOf(workspace).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("text/html", mail.getType());
        assertEquals("Shared document", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_HTML_TEXT);
        // Page 1 is the bookmark's page index, and it appears in both link forms.
        assertTrue(body, body.contains("ene://open?ean=" + EAN + "&page=1"));
        assertTrue(body, body.contains("http://reader.example/open?ean=" + EAN + "&page=1"));
        // The map's cover name stays out of the body because it is sent as an attachment.
        assertFalse(body, body.contains(map.getCover()));
        List<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        // The cover leaves the app as a content link to its file, which the mail app may read.
        assertEquals("content", files.get(0).getScheme());
        assertTrue(files.get(0).getPath(), files.get(0).getPath().endsWith("/files/" + map.getCover()));
        // The read grant flag must be set for the receiving app to open the content URI.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
