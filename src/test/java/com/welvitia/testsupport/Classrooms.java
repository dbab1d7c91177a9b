package com.welvitia.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.welvitia.biblio.BiblioActivity;
import com.welvitia.hereaderepubv2.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** What the classes' tests share: the screens they open, and the grid and dialogs they use. */
public final class Classrooms {

    private Classrooms() {
    }

    /**
     * Starts the program as a launcher does, opens the library's drawer and taps "my class":
     * the screen the library starts, once the drawer closed, is built and returned.
     */
    public static <T extends Activity> T openMyClass(Class<T> expected) {
        Device.grantPermissions();
        BiblioActivity library = Library.open(null);
        library.findViewById(R.id.biblio_toolbar_burger_menu).performClick();
        drawFrames(library);
        library.findViewById(R.id.drawer_my_class).performClick();
        drawFrames(library);
        TestSupport.waitFor("the class screen", () -> shadowOf(library).peekNextStartedActivity() != null);
        Intent next = shadowOf(library).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertTrue(library.isFinishing());
        return open(expected, next);
    }

    /** Starts the screen with the intent, as the system does for the app's startActivity. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Draws the screen's frames for a second, as the display does: animations move on. */
    private static void drawFrames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50; i++) {
            TestSupport.settle(20);
            root.draw(canvas);
        }
    }

    /** The texts of the grid adapter's cells, one a line. */
    public static String cells(GridView grid) {
        StringBuilder out = new StringBuilder();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.append(((TextView) adapter.getView(i, null, grid).findViewById(R.id.item_name)).getText()).append('\n');
        }
        return out.toString();
    }

    /** The view of the grid's cell at position, as the grid shows it. */
    public static View cell(GridView grid, int position) {
        View shown = grid.getChildAt(position - grid.getFirstVisiblePosition());
        return shown != null ? shown : grid.getAdapter().getView(position, null, grid);
    }

    /** Opens the menu of the grid's cell at position and picks the item, which must be shown. */
    public static void pick(GridView grid, int position, int itemId) {
        cell(grid, position).findViewById(R.id.context_menu_btn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(itemId).isVisible());
        menu.getMenu().performIdentifierAction(itemId, 0);
    }

    /** The latest dialog, which must be showing. */
    public static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        return (AlertDialog) d;
    }

    /** Types text into the dialog's field. */
    public static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Taps the dialog's positive button, which must be enabled. */
    public static void confirm(AlertDialog dialog) {
        View ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue("the button is enabled", ok.isEnabled());
        ok.performClick();
    }
}
