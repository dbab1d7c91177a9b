/*
 * Robolectric tests of the projector, which spreads a folder's or a lesson's documents across a
 * pager whose pages have three panels. Each test starts the stub servers and sets up the maths
 * book fixture. It then builds a lesson folder with numbered pages, opens it in the personal
 * workspace through the reader, and starts the projector from the workspace or from the pages
 * consultation. panels reads which document each panel shows, and chooseDisplay switches the
 * layout through the mode popup. A separate test binds one row of the add-document list to two
 * items in turn.
 */
package com.welvitia.comparator;

import static com.welvitia.testsupport.TestSupport.settle;
import static com.welvitia.testsupport.TestSupport.startServers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.testsupport.DocumentFixtures;
import com.welvitia.testsupport.Library;
import com.welvitia.workspaces.personal.PersonalWorkspaceActivity;
import com.welvitia.workspaces.personal.consultation.ConsultationPageFragment;
import com.welvitia.workspaces.personal.consultation.CoursConsultationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The projector and comparator, up to four items in the simple and double modes. */
@RunWith(RobolectricTestRunner.class)
public class ProjectorTest {

    @Before
    public void start() throws Exception {
        startServers();
        DocumentFixtures.mathsOnATablet();
    }

    /**
     * Creates and pushes a folder, then adds one page per title, numbered from 1 in the given
     * order.
     */
    private static FolderItemModel lesson(String title, String... pages) {
        FolderItemModel lesson = FolderItemModel.create();
        lesson.setTitle(title);
        lesson.push();
        for (int i = 0; i < pages.length; i++) {
            DocumentFixtures.page(lesson, pages[i], i + 1);
        }
        return lesson;
    }

    /**
     * Opens the maths book in the reader, goes to the personal workspace from the reader tool bar,
     * and opens the named folder there.
     */
    private static PersonalWorkspaceActivity openFolder(String title) {
        PersonalWorkspaceActivity workspace = DocumentFixtures.openWorkspace(
                Library.openBook("Maths 6e").get(), R.id.reader_toolbar);
        DocumentFixtures.openFolder(workspace, title);
        return workspace;
    }

    /** The titles of the documents shown in each panel of the projector's current page. */
    private static String panels(ProjectorActivity projector) {
        // Looks only at projector pages that have a view and are the visible one. For each of the
        // three panels in order, it writes the shown title when the panel holds a fragment and its
        // parent is visible, then always a bar. So "Page A||Page B|" means the first and third
        // panels show A and B and the middle one shows nothing.
        StringBuilder out = new StringBuilder();
        for (Fragment page : projector.getSupportFragmentManager().getFragments()) {
            if (page instanceof ProjectorFragment && page.getView() != null && page.getUserVisibleHint()) {
                for (int panel : new int[] {R.id.comparator_content_1, R.id.comparator_content_2,
                        R.id.comparator_content_3}) {
                    Fragment content = page.getChildFragmentManager().findFragmentById(panel);
                    View shown = page.getView().findViewById(panel);
                    if (content != null && ((View) shown.getParent()).getVisibility() == View.VISIBLE) {
                        out.append(((ConsultationPageFragment) content).getItemModel().getTitle());
                    }
                    out.append('|');
                }
            }
        }
        return out.toString();
    }

    /**
     * Opens the display-mode popup, clicks the mode's entry in the latest popup window, then
     * settles so the pager can rebuild.
     */
    private static void chooseDisplay(ProjectorActivity projector, int mode) {
        projector.findViewById(R.id.projection_mode).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(mode).performClick();
        settle(300);
    }

    @Test
    public void aRowOfTheAddDocumentListKeepsNoCoverOfTheDocumentItShowedBefore() {
        FolderItemModel folder = lesson("Lesson 1");
        GraphicItemModel page = DocumentFixtures.page(folder, "Page A", 1);
        // The adapter gets a folder then a page, and one row is bound to each in turn to check
        // what a reused row keeps.
        DocumentAdapter adapter = new DocumentAdapter(Arrays.asList(folder, page));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        ImageView cover = row.itemView.findViewById(R.id.cover);

        adapter.onBindViewHolder(row, 0);
        // The folder row gets a cover image.
        assertNotNull(cover.getDrawable());
        // the page has no thumbnail yet
        adapter.onBindViewHolder(row, 1);
        assertNull(cover.getDrawable());
    }

    @Test
    public void aFoldersDocumentsAreProjectedInTheSimpleAndDoubleModes() throws Exception {
        // Three pages make the pager counts show how many documents each mode puts on one pager
        // page.
        FolderItemModel lesson = lesson("Lesson 1", "Page A", "Page B", "Page C");
        PersonalWorkspaceActivity workspace = openFolder("Lesson 1");

        workspace.findViewById(R.id.workspace_toolbar_projection).performClick();
        Intent projection = shadowOf(workspace).getNextStartedActivity();
        assertEquals(ProjectorActivity.class.getName(), projection.getComponent().getClassName());
        ProjectorActivity projector = Robolectric.buildActivity(ProjectorActivity.class, projection).setup().get();
        settle(500);
        ViewPager pager = projector.findViewById(R.id.content_viewpager);

        assertEquals("Projector: Lesson 1", ((TextView) projector.findViewById(R.id.projector_title)).getText());
        // The default mode puts two documents side by side, so three pages need two pager pages,
        // the first showing A and B.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Page A|Page B||", panels(projector));

        chooseDisplay(projector, R.id.projector_display_simple);
        // Simple mode shows one document per pager page, so three pages.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Page A|||", panels(projector));

        chooseDisplay(projector, R.id.projector_display_vertical);
        // Vertical mode also pairs two documents, but places them in the first and third panels.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Page A||Page B|", panels(projector));

        // back to the projected folder in the workspace
        projector.findViewById(R.id.tb_back_to_epub).performClick();
        // Leaving the projector restarts the workspace with the projected folder's id as an extra,
        // so it returns to that folder.
        Intent back = shadowOf(projector).getNextStartedActivity();
        assertEquals(PersonalWorkspaceActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(lesson.getId(), back.getIntExtra(PersonalWorkspaceActivity.TAG_LAST_CONSULT_FOLDER_ID, -1));
    }

    @Test
    public void aLessonIsProjectedFromItsPagesAndASingleDocumentAlone() throws Exception {
        lesson("Lesson 1", "Page A");
        PersonalWorkspaceActivity workspace = openFolder("Lesson 1");
        GridView grid = workspace.findViewById(R.id.document_collection);
        // Clicking the grid's second item starts the pages consultation that is built next.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        CoursConsultationActivity pages = Robolectric.buildActivity(CoursConsultationActivity.class,
                shadowOf(workspace).getNextStartedActivity()).setup().get();
        settle(300);

        pages.findViewById(R.id.consultation_projection).performClick();
        Intent projection = shadowOf(pages).getNextStartedActivity();
        assertEquals(ProjectorActivity.class.getName(), projection.getComponent().getClassName());
        ProjectorActivity projector = Robolectric.buildActivity(ProjectorActivity.class, projection).setup().get();
        settle(500);

        // one document: the simple mode, whatever mode was chosen before
        assertEquals(ProjectorActivity.DisplayMode.SIMPLE, projector.getDisplayMode());
        // The single page needs one pager page with only the first panel filled.
        assertEquals(1, ((ViewPager) projector.findViewById(R.id.content_viewpager)).getAdapter().getCount());
        assertEquals("Page A|||", panels(projector));
    }
}
