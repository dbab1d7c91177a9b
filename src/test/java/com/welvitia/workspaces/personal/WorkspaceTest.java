/*
 * Tests the personal workspace and the lesson consultation screen it opens. Folders, graphic pages
 * and bookmarks are first stored through each model's push, then the workspace is opened from the
 * reader of the book "Maths 6e" and browsed by tapping cells. The consultation activity is built
 * by hand from the intent the workspace started, because Robolectric records started activities
 * without launching them. settle runs the looper and background threads for a fixed time where no
 * single condition can be waited for.
 */
package com.welvitia.workspaces.personal;

import static com.welvitia.testsupport.AnnotationFixtures.drag;
import static com.welvitia.testsupport.DocumentFixtures.bookmark;
import static com.welvitia.testsupport.DocumentFixtures.cells;
import static com.welvitia.testsupport.DocumentFixtures.mathsOnATablet;
import static com.welvitia.testsupport.DocumentFixtures.openFolder;
import static com.welvitia.testsupport.DocumentFixtures.page;
import static com.welvitia.testsupport.DocumentFixtures.tapCell;
import static com.welvitia.testsupport.TestSupport.settle;
import static com.welvitia.testsupport.TestSupport.startServers;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.testsupport.DocumentFixtures;
import com.welvitia.testsupport.Library;
import com.welvitia.workspaces.personal.consultation.CoursConsultationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/** The personal workspace, its lessons consulted page by page and annotated freely. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {

    /**
     * A book set up for each test, which bookmarks point into.
     */
    private EPUBInfo book;

    @Before
    public void start() throws Exception {
        // Makes the stub servers forget what earlier tests sent them.
        startServers();
        book = mathsOnATablet();
    }

    /**
     * The title of the document the consultation screen shows now.
     */
    private static String title(CoursConsultationActivity lesson) {
        return ((TextView) lesson.findViewById(R.id.document_title)).getText().toString();
    }

    @Test
    public void aLessonIsConsultedPageByPageAndItsPagesAnnotatedFreely() throws Exception {
        FolderItemModel lesson = FolderItemModel.create();
        lesson.setTitle("Lesson 1");
        lesson.push();
        // Page A and page B sit at positions 1 and 2 in the lesson, and the bookmark is put at
        // position 3.
        GraphicItemModel first = page(lesson, "Page A", 1);
        GraphicItemModel second = page(lesson, "Page B", 2);
        BookmarkItemModel bookmark = bookmark(book, "Fractions", null, 1);
        bookmark.setFolder(lesson);
        bookmark.setPosition(3);
        bookmark.push();

        PersonalWorkspaceActivity workspace = DocumentFixtures.openWorkspace(
                Library.openBook("Maths 6e").get(), R.id.reader_toolbar);
        openFolder(workspace, "Lesson 1");
        tapCell(workspace, "Page A");
        Intent consult = shadowOf(workspace).getNextStartedActivity();
        assertEquals(CoursConsultationActivity.class.getName(), consult.getComponent().getClassName());
        // The consultation screen is built from the intent the workspace started, since
        // Robolectric does not launch it.
        CoursConsultationActivity pages = Robolectric.buildActivity(CoursConsultationActivity.class, consult)
                .setup().get();
        settle(500);

        // page by page through the lesson's documents, the bookmark included
        ViewPager pager = pages.findViewById(R.id.content_viewpager);
        // Three items: the two pages plus the bookmark.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Page A", title(pages));
        assertEquals("Lesson 1", ((TextView) pages.findViewById(R.id.folder_title)).getText().toString());
        // Item 2 is the bookmark at position 3; annotation is disabled on it but enabled on a
        // graphic page such as page B.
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
        // A pencil stroke dragged through three points on the editor.
        drag(pages.findViewById(R.id.editor_view), 100, 100, 200, 150, 300, 250);
        // Closing the toolbox stores the stroke in the page being shown.
        pages.findViewById(R.id.tb_toolbox_close).performClick();
        settle(300);
        // Both pages are read back from the DAO by id, so the check is on what was stored, not on
        // the objects in memory.
        GraphicItemModel storedB = CoreDataManager.getInstance().getGraphicDataManager().getDao().queryForId(second.getId());
        GraphicItemModel storedA = CoreDataManager.getInstance().getGraphicDataManager().getDao().queryForId(first.getId());
        assertTrue(storedB.json, storedB.json.contains("\"pencil\""));
        assertFalse(storedA.json, storedA.json.contains("\"pencil\""));

        // back to the lesson's folder in the workspace
        pages.findViewById(R.id.tb_back_to_folder).performClick();
        // Back to the folder starts the workspace with the lesson's id as an extra (-1 if it were
        // absent) and finishes the consultation.
        Intent back = shadowOf(pages).getNextStartedActivity();
        assertEquals(PersonalWorkspaceActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(lesson.getId(), back.getIntExtra(PersonalWorkspaceActivity.TAG_LAST_CONSULT_FOLDER_ID, -1));
        assertTrue(pages.isFinishing());
    }

    /**
     * Clicks the first cell of the grid, which opens a popup menu, and reports whether its
     * new-folder item is visible there.
     */
    private static boolean canAddFolder(PersonalWorkspaceActivity workspace) {
        ((GridView) workspace.findViewById(R.id.document_collection)).getChildAt(0).performClick();
        PopupMenu add = ShadowPopupMenu.getLatestPopupMenu();
        return add.getMenu().findItem(R.id.new_folder).isVisible();
    }

    @Test
    public void foldersNestThreeDeepAtMost() throws Exception {
        // Builds the chain Maths > Geometry > Triangles; each folder's parent is the one made
        // before it, and the first has none.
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
        // A folder can be added at the top, in Maths and in Geometry; after entering Triangles,
        // the third level, the assertion below shows it can no longer.
        for (String title : new String[] {"Maths", "Geometry", "Triangles"}) {
            assertTrue(title, canAddFolder(workspace));
            openFolder(workspace, title);
        }
        assertFalse(canAddFolder(workspace));
    }

    @Test
    public void backFromAFolderShowsTheFolderAbove() throws Exception {
        FolderItemModel maths = FolderItemModel.create();
        maths.setTitle("Maths");
        maths.push();
        FolderItemModel geometry = FolderItemModel.create();
        geometry.setTitle("Geometry");
        geometry.setFolder(maths);
        geometry.push();
        PersonalWorkspaceActivity workspace = DocumentFixtures.openWorkspace(
                Library.openBook("Maths 6e").get(), R.id.reader_toolbar);
        openFolder(workspace, "Maths");
        openFolder(workspace, "Geometry");
        // Back from Geometry shows Maths, whose only cell is Geometry; cells joins cell titles,
        // each followed by "|".
        workspace.onBackPressed();
        waitFor("the folder Maths", () -> "Maths".equals(
                ((TextView) workspace.findViewById(R.id.folder_title)).getText().toString())
                && "Geometry|".equals(cells(workspace)));
    }

    @Test
    public void backAtTheTopOfTheWorkspaceLeavesIt() throws Exception {
        PersonalWorkspaceActivity workspace = DocumentFixtures.openWorkspace(
                Library.openBook("Maths 6e").get(), R.id.reader_toolbar);
        // At the top of the workspace, back has no folder to return to, so it finishes the
        // activity.
        workspace.onBackPressed();
        assertTrue(workspace.isFinishing());
    }

    @Test
    public void aPageLeftInAnnotationModeCanBeClosedOnReturn() throws Exception {
        FolderItemModel lesson = FolderItemModel.create();
        lesson.setTitle("Lesson 1");
        lesson.push();
        page(lesson, "Page A", 1);
        PersonalWorkspaceActivity workspace = DocumentFixtures.openWorkspace(
                Library.openBook("Maths 6e").get(), R.id.reader_toolbar);
        openFolder(workspace, "Lesson 1");
        tapCell(workspace, "Page A");
        ActivityController<CoursConsultationActivity> consultation = Robolectric.buildActivity(
                CoursConsultationActivity.class, shadowOf(workspace).getNextStartedActivity()).setup();
        CoursConsultationActivity pages = consultation.get();
        settle(500);
        pages.findViewById(R.id.tb_annote).performClick();
        settle(300);

        // the pupil leaves the app while annotating, comes back and closes the editor
        consultation.pause().stop();
        consultation.restart().resume();
        settle(500);
        assertEquals(View.VISIBLE, pages.findViewById(R.id.annotation_toolbar).getVisibility());
        pages.findViewById(R.id.tb_toolbox_close).performClick();
        settle(300);
        assertEquals(View.GONE, pages.findViewById(R.id.annotation_toolbar).getVisibility());
    }

    @Test
    public void aPageDeletedBeforeItOpensLeavesTheLessonOnItsFirstPage() throws Exception {
        FolderItemModel lesson = FolderItemModel.create();
        lesson.setTitle("Lesson 1");
        lesson.push();
        page(lesson, "Page A", 1);
        GraphicItemModel second = page(lesson, "Page B", 2);
        PersonalWorkspaceActivity workspace = DocumentFixtures.openWorkspace(
                Library.openBook("Maths 6e").get(), R.id.reader_toolbar);
        openFolder(workspace, "Lesson 1");
        tapCell(workspace, "Page B");
        Intent consult = shadowOf(workspace).getNextStartedActivity();
        // Page B is removed after the intent for it was made but before the screen opens, so the
        // lesson falls back to its first page, page A.
        second.remove();
        CoursConsultationActivity pages = Robolectric.buildActivity(CoursConsultationActivity.class, consult)
                .setup().get();
        settle(500);

        assertEquals(1, ((ViewPager) pages.findViewById(R.id.content_viewpager)).getAdapter().getCount());
        assertEquals("Page A", title(pages));
    }
}
