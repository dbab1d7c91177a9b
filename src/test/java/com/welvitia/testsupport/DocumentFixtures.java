package com.welvitia.testsupport;

import static com.welvitia.testsupport.TestSupport.settle;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.context.folder.FolderItemsManager;
import com.welvitia.db.UserTable;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.model.DocumentBackground;
import com.welvitia.workspaces.personal.PersonalWorkspaceActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The book the document tests start from, documents of it, and the workspace they are reached in. */
public final class DocumentFixtures {

    public static final String EAN = "9781234567897";

    private DocumentFixtures() {
    }

    /**
     * A new start of the app on a portrait tablet, the pupil u-1 connected and the book EAN, Maths
     * 6e (three pages), installed; gives the book.
     */
    public static EPUBInfo mathsOnATablet() throws Exception {
        TestSupport.newProcess();
        RuntimeEnvironment.setQualifiers("+sw800dp-w800dp-h1280dp-port");
        BookFolder maths = new BookFolder(EAN, "Maths 6e");
        maths.pages = 3;
        return maths.install(TestSupport.connectedUser("u-1", "alice", "pupil"));
    }

    /** A bookmark of the connected user on the book's page (from 0), with its description or none. */
    public static BookmarkItemModel bookmark(EPUBInfo book, String title, String pageDesc, int page) {
        BookmarkItemModel bookmark = new BookmarkItemModel();
        bookmark.setUserUid(UserTable.getCurrentUser().UIDUser);
        bookmark.setEpubEan(book.getEAN());
        bookmark.setEpubUid(book.getUid());
        bookmark.setDirectory(book.getDirectory());
        bookmark.setTitle(title);
        bookmark.setPageDesc(pageDesc);
        bookmark.setPageIndex(page);
        CoreDataManager.getInstance().getBookmarkDataManager().put(bookmark);
        return bookmark;
    }

    /** A capture of the connected user on the book EAN's page (from 0), its image a small file. */
    public static CaptureItemEntity capture(String title, int page) throws Exception {
        CaptureItemEntity capture = CoreDataManager.getInstance().getCaptureDataManager().create();
        capture.setTitle(title);
        capture.setEpubEan(EAN);
        capture.setPages(new int[] {page});
        capture.setFilePath(TestSupport.write(TestSupport.context().getFilesDir(), "captures/" + title + ".jpg", "jpeg").getPath());
        capture.push();
        return capture;
    }

    /** A page of the lesson at that position, as the page creation dialog makes it. */
    public static GraphicItemModel page(FolderItemModel lesson, String title, int position) {
        GraphicItemModel page = new FolderItemsManager(lesson.getId()).createGraphic(title, new Rect(600, 800),
                DocumentBackground.GRID, 0xffffffff);
        page.setFolder(lesson);
        page.setPosition(position);
        page.push();
        return page;
    }

    /** Picks the toolbar's "courses" tab of a screen: the personal workspace opens. */
    public static PersonalWorkspaceActivity openWorkspace(Activity from, int toolbar) {
        TabLayout tabs = from.findViewById(toolbar).findViewById(R.id.toolbar_tabs);
        tabs.getTabAt(1).select();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(PersonalWorkspaceActivity.class.getName(), next.getComponent().getClassName());
        PersonalWorkspaceActivity workspace = Robolectric.buildActivity(PersonalWorkspaceActivity.class, next)
                .setup().get();
        settle(300);
        return workspace;
    }

    /** The titles of the workspace's cells after its "add" cell, each followed by '|'. */
    public static String cells(PersonalWorkspaceActivity workspace) {
        GridView grid = workspace.findViewById(R.id.document_collection);
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < grid.getChildCount(); i++) {
            out.append(((TextView) grid.getChildAt(i).findViewById(R.id.document_item_text)).getText()).append('|');
        }
        return out.toString();
    }

    /** Taps the workspace's cell of that title. */
    public static void tapCell(PersonalWorkspaceActivity workspace, String title) {
        GridView grid = workspace.findViewById(R.id.document_collection);
        for (int i = 1; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (title.equals(((TextView) cell.findViewById(R.id.document_item_text)).getText().toString())) {
                grid.performItemClick(cell, i, i);
                return;
            }
        }
        throw new AssertionError("no cell " + title + " in " + cells(workspace));
    }

    /** Taps the workspace's folder of that title, and waits for the folder shown. */
    public static void openFolder(PersonalWorkspaceActivity workspace, String title) {
        tapCell(workspace, title);
        waitFor("the folder " + title, () -> title.equals(
                ((TextView) workspace.findViewById(R.id.folder_title)).getText().toString()));
        settle(200);
    }
}
