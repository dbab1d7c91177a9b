package com.welvitia.workspaces.personal;

import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.newProcess;
import static com.welvitia.testsupport.TestSupport.settle;
import static com.welvitia.testsupport.TestSupport.startServers;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupMenu;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.context.folder.FolderItemsManager;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.model.DocumentBackground;
import com.welvitia.testsupport.BookFolder;
import com.welvitia.testsupport.DocumentFixtures;
import com.welvitia.testsupport.Library;
import com.welvitia.user.models.UserAuthentification.UserDetails;
import com.welvitia.workspaces.personal.consultation.CoursConsultationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** J35: the personal workspace, its lessons consulted page by page and annotated freely. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {

    private static final String EAN = "9781234567897";

    private UserDetails user;
    private EPUBInfo book;

    @Before
    public void start() throws Exception {
        startServers();
        newProcess();
        RuntimeEnvironment.setQualifiers("+sw800dp-w800dp-h1280dp-port");
        user = connectedUser("u-1", "alice", "pupil");
        BookFolder maths = new BookFolder(EAN, "Maths 6e");
        maths.pages = 3;
        book = maths.install(user);
    }

    /** A page of the lesson, as the page creation dialog makes it. */
    private static GraphicItemModel page(FolderItemModel lesson, String title, int position) {
        GraphicItemModel page = new FolderItemsManager(lesson.getId()).createGraphic(title, new Rect(600, 800),
                DocumentBackground.GRID, 0xffffffff);
        page.setFolder(lesson);
        page.setPosition(position);
        page.push();
        return page;
    }

    private static void tapCell(PersonalWorkspaceActivity workspace, String title) {
        GridView grid = workspace.findViewById(R.id.document_collection);
        for (int i = 1; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (title.equals(((TextView) cell.findViewById(R.id.document_item_text)).getText().toString())) {
                grid.performItemClick(cell, i, i);
                return;
            }
        }
        throw new AssertionError("no cell " + title);
    }

    private static void stroke(View editor, float... points) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            editor.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, points[i], points[i + 1], 0));
        }
    }

    private static String title(CoursConsultationActivity lesson) {
        return ((TextView) lesson.findViewById(R.id.document_title)).getText().toString();
    }

    @Test
    public void aLessonIsConsultedPageByPageAndItsPagesAnnotatedFreely() throws Exception {
        FolderItemModel lesson = FolderItemModel.create();
        lesson.setTitle("Lesson 1");
        lesson.push();
        GraphicItemModel first = page(lesson, "Page A", 1);
        GraphicItemModel second = page(lesson, "Page B", 2);
        BookmarkItemModel bookmark = new BookmarkItemModel();
        bookmark.setUserUid(user.UIDUser);
        bookmark.setEpubEan(EAN);
        bookmark.setEpubUid(book.getUid());
        bookmark.setDirectory(book.getDirectory());
        bookmark.setTitle("Fractions");
        bookmark.setPageIndex(1);
        CoreDataManager.getInstance().getBookmarkDataManager().put(bookmark);
        bookmark.setFolder(lesson);
        bookmark.setPosition(3);
        bookmark.push();

        PersonalWorkspaceActivity workspace = DocumentFixtures.openWorkspace(
                Library.openBook("Maths 6e").get(), R.id.reader_toolbar);
        tapCell(workspace, "Lesson 1");
        waitFor("the lesson's folder", () -> "Lesson 1".equals(
                ((TextView) workspace.findViewById(R.id.folder_title)).getText().toString()));
        settle(200);
        tapCell(workspace, "Page A");
        Intent consult = shadowOf(workspace).getNextStartedActivity();
        assertEquals(CoursConsultationActivity.class.getName(), consult.getComponent().getClassName());
        CoursConsultationActivity pages = Robolectric.buildActivity(CoursConsultationActivity.class, consult)
                .setup().get();
        settle(500);

        // page by page through the lesson's documents, the bookmark included
        ViewPager pager = pages.findViewById(R.id.content_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Page A", title(pages));
        assertEquals("Lesson 1", ((TextView) pages.findViewById(R.id.folder_title)).getText().toString());
        pager.setCurrentItem(2);
        settle(300);
        assertEquals("Fractions", title(pages));
        assertFalse(pages.findViewById(R.id.tb_annote).isEnabled());
        pager.setCurrentItem(1);
        settle(300);
        assertEquals("Page B", title(pages));
        assertTrue(pages.findViewById(R.id.tb_annote).isEnabled());

        // free annotation: a pencil stroke on page B is stored in page B alone
        pages.findViewById(R.id.tb_annote).performClick();
        settle(300);
        pages.findViewById(R.id.tb_toolbox_pencil).performClick();
        stroke(pages.findViewById(R.id.editor_view), 100, 100, 200, 150, 300, 250, 300, 250);
        pages.findViewById(R.id.tb_toolbox_close).performClick();
        settle(300);
        GraphicItemModel storedB = CoreDataManager.getInstance().getGraphicDataManager().getDao().queryForId(second.getId());
        GraphicItemModel storedA = CoreDataManager.getInstance().getGraphicDataManager().getDao().queryForId(first.getId());
        assertTrue(storedB.json, storedB.json.contains("\"pencil\""));
        assertFalse(storedA.json, storedA.json.contains("\"pencil\""));

        // back to the lesson's folder in the workspace
        pages.findViewById(R.id.tb_back_to_folder).performClick();
        Intent back = shadowOf(pages).getNextStartedActivity();
        assertEquals(PersonalWorkspaceActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(lesson.getId(), back.getIntExtra(PersonalWorkspaceActivity.TAG_LAST_CONSULT_FOLDER_ID, -1));
        assertTrue(pages.isFinishing());
    }

    private static boolean canAddFolder(PersonalWorkspaceActivity workspace) {
        ((GridView) workspace.findViewById(R.id.document_collection)).getChildAt(0).performClick();
        PopupMenu add = ShadowPopupMenu.getLatestPopupMenu();
        return add.getMenu().findItem(R.id.new_folder).isVisible();
    }

    @Test
    public void foldersNestThreeDeepAtMost() throws Exception {
        FolderItemModel parent = null;
        for (String title : new String[] {"Maths", "Geometry", "Triangles"}) {
            FolderItemModel folder = FolderItemModel.create();
            folder.setTitle(title);
            folder.setFolder(parent);
            folder.push();
            parent = folder;
        }
        PersonalWorkspaceActivity workspace = DocumentFixtures.openWorkspace(
                Library.openBook("Maths 6e").get(), R.id.reader_toolbar);
        for (String title : new String[] {"Maths", "Geometry", "Triangles"}) {
            assertTrue(title, canAddFolder(workspace));
            tapCell(workspace, title);
            waitFor(title, () -> title.equals(((TextView) workspace.findViewById(R.id.folder_title)).getText().toString()));
            settle(200);
        }
        assertFalse(canAddFolder(workspace));
    }
}
