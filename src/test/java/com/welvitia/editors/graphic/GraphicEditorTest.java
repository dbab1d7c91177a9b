/*
 * Creates graphic pages through the workspace's add menu and opens GraphicEditorActivity with the
 * intent the workspace starts. The tests then draw with the editor's tools through synthetic
 * drags. They check the JSON and cover file stored by GraphicItemModel, or the shapes held by the
 * editor's model. newPage installs the book and builds a workspace on each call, so every test
 * starts from its own new page. Saving is driven by the activity lifecycle: pause alone, or pause,
 * stop and destroy.
 */
package com.welvitia.editors.graphic;

import static com.welvitia.testsupport.AnnotationFixtures.drag;
import static com.welvitia.testsupport.AnnotationFixtures.installedBook;
import static com.welvitia.testsupport.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.welvitia.context.AbstractBaseContextController;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.workspaces.personal.PersonalWorkspaceActivity;
import com.welvitia.workspaces.personal.PersonalWorkspaceController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Drawing a graphic document of the workspace in GraphicEditorActivity. */
@RunWith(RobolectricTestRunner.class)
public class GraphicEditorTest {

    /**
     * Simple class names in list order, so the shapes compare as one string such as
     * "[PencilBezierShape, FormShape]".
     */
    private static List<String> kinds(List<Shape> shapes) {
        List<String> kinds = new ArrayList<>();
        for (Shape shape : shapes) {
            kinds.add(shape.getClass().getSimpleName());
        }
        return kinds;
    }

    /**
     * On the workspace of an installed book, a new page of that title made from the home folder's
     * "Add" cell, "New page" and its title and format popup, then opened: the intent that opens it.
     */
    private static Intent newPage(String title) throws Exception {
        installedBook();
        PersonalWorkspaceActivity workspace = Robolectric.buildActivity(PersonalWorkspaceActivity.class, new Intent())
                .setup().get();
        settle(300);
        ((GridView) workspace.findViewById(R.id.document_collection)).getChildAt(0).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.new_page));
        Dialog format = ShadowDialog.getLatestDialog();
        ((EditText) format.findViewById(R.id.popup_document_title)).setText(title);
        format.findViewById(R.id.popup_finish).performClick();
        settle(300);
        // The first graphic of the manager is taken as the new page, so no other graphic is
        // expected to come before it.
        GraphicItemModel page = CoreDataManager.getInstance().getGraphicDataManager().getItems().get(0);
        ((AbstractBaseContextController) PersonalWorkspaceController.getInstance().getNavigation().getCurrent())
                .doOpenGraphicItem(page.getId());
        // The intent is only recorded by the shadow and is not started. Tests build the editor
        // from it themselves.
        return shadowOf(workspace).getNextStartedActivity();
    }

    @Test
    public void aGraphicDocumentDrawnInTheEditorIsSavedAndBackWhenOpenedAgain() throws Exception {
        Intent open = newPage("Map of the river");
        GraphicItemModel page = CoreDataManager.getInstance().getGraphicDataManager().getItems().get(0);
        // The ActivityController is kept so the lifecycle can be driven down to destroy later.
        ActivityController<GraphicEditorActivity> screen = Robolectric.buildActivity(GraphicEditorActivity.class, open).setup();
        GraphicEditorActivity editor = screen.get();
        settle(100);
        assertEquals("Map of the river", ((TextView) editor.findViewById(R.id.title)).getText().toString());
        editor.findViewById(R.id.pencil).performClick();
        settle(100);
        // One pencil stroke through four points, from (100,200) to (180,300).
        drag(editor.findViewById(R.id.editor_view), 100, 200, 120, 220, 140, 260, 180, 300);
        // The form button, which the JSON check below expects to add a second component, "form".
        editor.findViewById(R.id.form).performClick();
        settle(100);
        // The full shutdown comes before the read, so the editor's save has already happened.
        screen.pause().stop().destroy();

        // Read again from the store, because page holds the state from before editing.
        GraphicItemModel saved = GraphicItemModel.read(page.getId());
        JSONObject model = new JSONObject(saved.json);
        JSONArray components = model.getJSONArray("components");
        assertEquals(2, components.length());
        assertTrue(components.getJSONObject(0).has("pencil"));
        assertTrue(components.getJSONObject(1).has("form"));
        // The stored frame width is expected to be 768.
        assertEquals(768, model.getJSONObject("frame").getInt("width"));
        // The cover image is written under the app's files directory and must not be empty.
        assertTrue(new File(editor.getFilesDir(), saved.getCover()).length() > 0);

        // A new activity from the same intent must load both shapes back, in drawing order.
        GraphicEditorActivity again = Robolectric.buildActivity(GraphicEditorActivity.class, open).setup().get();
        assertEquals("[PencilBezierShape, FormShape]", kinds(again.getEditor().getModel().getShapes()).toString());
    }

    @Test
    public void aTextTypedInTheEditorIsSaved() throws Exception {
        ActivityController<GraphicEditorActivity> screen = Robolectric.buildActivity(GraphicEditorActivity.class, newPage("Notes")).setup();
        GraphicEditorActivity editor = screen.get();
        settle(100);
        editor.findViewById(R.id.text).performClick();
        settle(100);
        View view = editor.findViewById(R.id.editor_view);
        // The new text box sits in the middle of the page, and the page in the middle of the view.
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f);
        ((EditText) editor.findViewById(R.id.richtext_panel)).setText("Evaporation");
        // A second touch at (5,5), near the view's corner and away from the box.
        drag(view, 5, 5);
        // Only pause is called, so the text is expected to be saved by then.
        screen.pause();

        String json = GraphicItemModel.read(CoreDataManager.getInstance().getGraphicDataManager().getItems().get(0).getId()).json;
        assertTrue(json, json.contains("Evaporation"));
    }

    @Test
    public void aStrokeDrawnAfterAnUndoIsNotReplacedByARedo() throws Exception {
        GraphicEditorActivity editor = Robolectric.buildActivity(GraphicEditorActivity.class, newPage("Leaves"))
                .setup().get();
        settle(100);
        editor.findViewById(R.id.pencil).performClick();
        settle(100);
        View view = editor.findViewById(R.id.editor_view);
        // Two strokes, both spanning x 100 to 140, at different heights.
        drag(view, 100, 200, 120, 220, 140, 260);
        drag(view, 100, 400, 120, 420, 140, 460);
        // Undo drops the second stroke, and the redo comes only after a new stroke at x 400 to
        // 440. If the undone stroke came back, its frame (x about 100 to 140) would fail the check
        // below, which needs a left edge near 400 beyond the first stroke's right edge near 140.
        editor.findViewById(R.id.undo).performClick();
        drag(view, 400, 200, 420, 220, 440, 260);
        editor.findViewById(R.id.redo).performClick();

        List<Shape> shapes = editor.getEditor().getModel().getShapes();
        assertEquals(2, shapes.size());
        // The second stroke is the one drawn after the undo, to the right of the first.
        assertTrue(shapes.get(1).getFrame().left > shapes.get(0).getFrame().right);
    }
}
