/*
 * Robolectric tests of the reader's annotation mode, driven by tool button clicks and synthetic
 * touches on the editor view. Shapes are then checked in two places: the editor's model and the
 * PageEntity rows the annotation database holds. open() sets the reader up, lets it settle and
 * presses the annotate button. tool() presses a toolbox button and settles. centre() turns a
 * shape's frame into editor-view coordinates so touches land on it. The tests close the toolbox
 * before reading rows and reopen annotation mode to reload shapes; two of them also replay the
 * device's Home key through the activity controller.
 */
package com.welvitia.reader.annotations;

import static com.welvitia.testsupport.AnnotationFixtures.drag;
import static com.welvitia.testsupport.AnnotationFixtures.installedBook;
import static com.welvitia.testsupport.AnnotationFixtures.pickStyle;
import static com.welvitia.testsupport.AnnotationFixtures.press;
import static com.welvitia.testsupport.AnnotationFixtures.readerIntent;
import static com.welvitia.testsupport.AnnotationFixtures.turn;
import static com.welvitia.testsupport.TestSupport.settle;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.shape.Shape;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Annotating a page of the reader with the annotation toolbar and touches. */
@RunWith(RobolectricTestRunner.class)
public class AnnotateTest {

    /**
     * Takes the controller rather than an activity so callers keep it for driving the lifecycle
     * later.
     */
    private static EPUBReaderActivity open(ActivityController<EPUBReaderActivity> reader) {
        reader.setup();
        settle(300);
        // Annotation mode is entered only after the page has had time to load, so the editor
        // exists when the tools are pressed.
        reader.get().findViewById(R.id.tb_annote).performClick();
        settle(100);
        return reader.get();
    }

    private static ActivityController<EPUBReaderActivity> onAnInstalledBook() throws Exception {
        // Only built, not set up, so the caller can set it up through open() and keep the
        // controller.
        return Robolectric.buildActivity(EPUBReaderActivity.class, readerIntent(installedBook()));
    }

    private static void tool(EPUBReaderActivity reader, int id) {
        reader.findViewById(id).performClick();
        settle(100);
    }

    /** Where a shape's frame centre is on the editor view. */
    private static float[] centre(EPUBReaderActivity reader, Shape shape) {
        // Frames are in the editor's model coordinates; adding the viewport translation gives view
        // coordinates, e.g. a centre (100, 50) with translation (20, 10) is touched at (120, 60).
        Point t = reader.getEditor().getViewPortTranslate();
        return new float[] {shape.getFrame().centerX() + t.x, shape.getFrame().centerY() + t.y};
    }

    private static List<PageEntity> pages() throws Exception {
        return HelperFactory.getHelper().getPageDao().queryForAll();
    }

    /**
     * Lists the shapes' simple class names in model order, e.g. "[HighlightBezierShape,
     * LineBezierShape]", so order and kinds are compared in one string.
     */
    private static String kinds(List<Shape> shapes) {
        List<String> kinds = new ArrayList<>();
        for (Shape shape : shapes) {
            kinds.add(shape.getClass().getSimpleName());
        }
        return kinds.toString();
    }

    @Test
    public void shapesDrawnOnAPageAreSavedAndBackOnItWhenTheBookIsReopened() throws Exception {
        EPUBInfo book = installedBook();
        ActivityController<EPUBReaderActivity> first = Robolectric.buildActivity(EPUBReaderActivity.class, readerIntent(book));
        EPUBReaderActivity reader = open(first);
        View editor = reader.findViewById(R.id.editor_view);
        View panel = reader.findViewById(R.id.drawer_left);

        tool(reader, R.id.tb_toolbox_pencil);
        // The pencil stroke passes through (140, 260), which the eraser drag along y = 260 from x
        // 90 to 150 crosses.
        drag(editor, 100, 200, 120, 220, 140, 260, 180, 300);
        tool(reader, R.id.tb_toolbox_marker);
        drag(editor, 60, 120, 120, 122, 200, 124);
        tool(reader, R.id.tb_toolbox_line);
        drag(editor, 60, 380, 160, 380, 250, 380, 250, 390);
        tool(reader, R.id.tb_toolbox_eraser);
        drag(editor, 90, 260, 150, 260);
        // The eraser removed only the pencil stroke; the marker and the line stay in drawing
        // order.
        assertEquals("[HighlightBezierShape, LineBezierShape]", kinds(reader.getEditor().getModel().getShapes()));

        // Choosing the form tool adds a form right away, and the style picked next applies to it.
        tool(reader, R.id.tb_toolbox_form);
        pickStyle(panel, R.id.formStyle, 4);
        tool(reader, R.id.tb_toolbox_text_box);
        pickStyle(panel, R.id.frameStyle, 3);
        // The text box tool also adds its shape right away; a single-point drag at its centre is a
        // tap that puts it into editing.
        float[] text = centre(reader, reader.getEditor().getActiveShape());
        drag(editor, text[0], text[1]);
        ((EditText) reader.findViewById(R.id.richtext_panel)).setText("Evaporation");
        // A tap away from the text box ends editing, keeping the text typed into the rich-text
        // panel.
        drag(editor, 300, 450);

        tool(reader, R.id.tb_toolbox_attachment);
        ((TabLayout) panel.findViewById(R.id.drawer_carttable_tabs)).getTabAt(3).select();
        waitFor("the link tab", () -> panel.findViewById(R.id.panel_attachment_tab_content) != null
                && panel.findViewById(R.id.panel_attachment_tab_content).findViewById(R.id.toolbox_panel_title) != null);
        View link = panel.findViewById(R.id.panel_attachment_tab_content);
        ((EditText) link.findViewById(R.id.toolbox_panel_title)).setText("Water cycle");
        ((EditText) link.findViewById(R.id.url)).setText("not an address");
        // The add button stays disabled while the URL does not parse as an address.
        assertFalse(link.findViewById(R.id.button).isEnabled());
        ((EditText) link.findViewById(R.id.url)).setText("https://www.example.org/water");
        link.findViewById(R.id.button).performClick();
        settle(100);
        // Closing the toolbox is what the test relies on to have the page's annotations written to
        // the database.
        tool(reader, R.id.tb_toolbox_close);

        List<PageEntity> saved = pages();
        // All five shapes are on the first page, so there is one row, for page 0.
        assertEquals(1, saved.size());
        assertEquals(0, (int) saved.get(0).getFirstPage());
        JSONArray components = new JSONObject(saved.get(0).getAnnotation()).getJSONArray("components");
        // Components are stored in drawing order: highlighter, line, form (style 4), text area
        // (style 3) and link.
        assertEquals(5, components.length());
        assertTrue(components.getJSONObject(0).has("highlighter"));
        assertTrue(components.getJSONObject(1).getJSONObject("line").has("lineStyle"));
        assertEquals(4, components.getJSONObject(2).getJSONObject("form").getInt("style"));
        JSONObject textArea = components.getJSONObject(3).getJSONObject("textArea");
        assertEquals(3, textArea.getInt("style"));
        assertTrue(textArea.getString("html"), textArea.getString("html").contains("Evaporation"));
        assertEquals("https://www.example.org/water", components.getJSONObject(4).getJSONObject("link").getString("url"));
        // The first reader is fully destroyed, so the second one must load everything from the
        // database.
        first.pause().stop().destroy();

        EPUBReaderActivity again = Robolectric.buildActivity(EPUBReaderActivity.class, readerIntent(book)).setup().get();
        settle(300);
        WebView page = (WebView) again.getCurrentPageFragment().getView().findViewById(R.id.epub_webview);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The reopened page's HTML carries the saved annotations as the image editor/0.png and a
        // clickable element with data-position 4.
        assertTrue(html, html.contains("editor/0.png") && html.contains("class=\"clickable\" data-position=\"4\""));
        again.findViewById(R.id.tb_annote).performClick();
        settle(100);
        // Entering annotation mode again rebuilds all five shapes from the stored components, in
        // the same order.
        assertEquals("[HighlightBezierShape, LineBezierShape, FormShape, TextShape, LinkShape]",
                kinds(again.getEditor().getModel().getShapes()));
    }

    @Test
    public void aLineDrawnUnderALocaleWithItsOwnDigitsIsBackWhenTheBookIsReopened() throws Exception {
        Locale device = Locale.getDefault();
        // Persian in Iran formats numbers with its own digits under the default locale; the saved
        // line must still load back as a line.
        Locale.setDefault(new Locale("fa", "IR"));
        try {
            EPUBInfo book = installedBook();
            ActivityController<EPUBReaderActivity> first = Robolectric.buildActivity(EPUBReaderActivity.class, readerIntent(book));
            EPUBReaderActivity reader = open(first);
            tool(reader, R.id.tb_toolbox_line);
            drag(reader.findViewById(R.id.editor_view), 60, 380, 160, 380, 250, 380, 250, 390);
            tool(reader, R.id.tb_toolbox_close);
            first.pause().stop().destroy();

            EPUBReaderActivity again = open(Robolectric.buildActivity(EPUBReaderActivity.class, readerIntent(book)));
            assertEquals("[LineBezierShape]", kinds(again.getEditor().getModel().getShapes()));
        } finally {
            // The device locale is restored even on failure, so the other tests run under the
            // usual digits.
            Locale.setDefault(device);
        }
    }

    @Test
    public void aSelectedShapeIsMovedResizedTurnedAndDeletedAndAnEmptiedPageLeavesNoRow() throws Exception {
        ActivityController<EPUBReaderActivity> screen = onAnInstalledBook();
        EPUBReaderActivity reader = open(screen);
        View editor = reader.findViewById(R.id.editor_view);
        tool(reader, R.id.tb_toolbox_form);
        // The form tool adds a form at once and makes it the active shape, so it can be moved
        // without drawing it first.
        Shape form = reader.getEditor().getActiveShape();
        // A copy of the frame, since the shape's own frame changes as it is edited.
        Rect before = new Rect(form.getFrame());
        Point t = reader.getEditor().getViewPortTranslate();

        float[] c = centre(reader, form);
        // Dragging from the centre by a net (30, 20) moves the frame: left grows by 30 and top by
        // 20.
        drag(editor, c[0], c[1], c[0] + 10, c[1] + 10, c[0] + 30, c[1] + 20);
        assertEquals(before.left + 30, form.getFrame().left, 0.01);
        assertEquals(before.top + 20, form.getFrame().top, 0.01);

        float right = form.getFrame().right + t.x;
        float bottom = form.getFrame().bottom + t.y;
        // Starting on the bottom-right corner instead of inside resizes: left stays and the width
        // grows by more than 20 after a 40-pixel drag.
        drag(editor, right, bottom, right + 10, bottom + 10, right + 40, bottom + 40);
        assertEquals(before.left + 30, form.getFrame().left, 0.01);
        assertTrue(form.getFrame().width() > before.width() + 20);

        c = centre(reader, form);
        turn(editor, c[0], c[1], 60, 30);
        // The turn gesture leaves the form at 30 degrees, give or take half a degree.
        assertEquals(30, form.getAngle(), 0.5);
        // The device's Home key and back to the reader, still annotating.
        screen.pause().stop().restart().start().resume();
        tool(reader, R.id.tb_toolbox_close);
        JSONObject saved = new JSONObject(pages().get(0).getAnnotation()).getJSONArray("components").getJSONObject(0);
        assertEquals(30, saved.getDouble("angle"), 0.5);

        reader.findViewById(R.id.tb_annote).performClick();
        settle(100);
        // After reopening annotation mode the model holds freshly loaded shapes, so the form is
        // taken from it again.
        form = reader.getEditor().getModel().getShapes().get(0);
        c = centre(reader, form);
        // A 600 ms press on the shape opens a popup window whose remove entry deletes it.
        press(editor, c[0], c[1], 600);
        View remove = shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.remove);
        assertNotNull(remove);
        remove.performClick();
        assertTrue(reader.getEditor().getModel().getShapes().isEmpty());
        tool(reader, R.id.tb_toolbox_close);
        // Closing with no shapes removes the page's row rather than saving an empty one.
        assertTrue(pages().isEmpty());
    }

    @Test
    public void theLinkTabChosenForAnAttachmentIsStillShownWhenTheReaderComesBack() throws Exception {
        ActivityController<EPUBReaderActivity> screen = onAnInstalledBook();
        EPUBReaderActivity reader = open(screen);
        tool(reader, R.id.tb_toolbox_attachment);
        View panel = reader.findViewById(R.id.drawer_left);
        View loading = panel.findViewById(R.id.drawer_carttable_loading);
        // The attachments load in the background; the tab is chosen only once loading is over.
        waitFor("the attachments", () -> loading.getVisibility() == View.GONE);
        TabLayout tabs = panel.findViewById(R.id.drawer_carttable_tabs);
        tabs.getTabAt(3).select();
        settle(100);
        // The device's Home key and back to the reader, which loads the attachments again.
        screen.pause().stop().restart().start().resume();
        settle(100);
        // Coming back reloads the attachments, so the check waits for the loading view to hide
        // again.
        waitFor("the attachments again", () -> loading.getVisibility() == View.GONE);
        // The link tab (position 3) stays selected and its form is still built after the reload.
        assertEquals(3, tabs.getSelectedTabPosition());
        assertNotNull(panel.findViewById(R.id.panel_attachment_tab_content).findViewById(R.id.toolbox_panel_title));
    }
}
