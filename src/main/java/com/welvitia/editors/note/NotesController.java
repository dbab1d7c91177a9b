/*
 * Controls the sliding notes panel of the EPUB reader through one process-wide instance. setUp
 * stores the reader activity and the container and builds the tab controller, which adds the notes
 * list fragment. It also passes the edit view to the shared EditNotesController. The list fragment
 * comes back through setListNotesController and has to be set before show, hide or clearData,
 * because each of them calls it. A visible flag tracks the panel state and drives toggle.
 */
package com.welvitia.editors.note;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.welvitia.db.NotesTable;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.PopupController;

public class NotesController extends PopupController
{
    private EPUBReaderActivity mActivity;

    private static NotesController instance;

    private boolean visible;

    private ListNotesFragment listNotesController;
    private TabsNotesController tabsNotesController;
    /**
     * Taken from EditNotesController's own singleton when this instance is created;
     * destroyInstance clears that singleton too.
     */
    private EditNotesController editNotesController = EditNotesController.getInstance();

    private View container;


    private NotesController()
    {
    }

    public static NotesController getInstance()
    {
        // Created lazily on first access, and created again after destroyInstance has cleared it.
        if (NotesController.instance == null) {
            NotesController.instance = new NotesController();
        }
        return NotesController.instance;
    }

    public void destroyInstance()
    {
        NotesController.instance = null;
        if (editNotesController != null) {
            editNotesController.destroyInstance();
        }
    }

    public void setUp(EPUBReaderActivity activity, Bundle savedInstanceState, View container,
                      NotesTable notesTable)
    {
        this.mActivity = activity;
        this.container = container;

        // mActivity is assigned first because the TabsNotesController constructor reads it back
        // through getActivity to reach the fragment manager.
        this.tabsNotesController = new TabsNotesController(activity, this, mActivity.findViewById
                (R.id.tab_notes), notesTable.getEpub());
        this.editNotesController.setActivity(activity, mActivity.findViewById(R.id.edit_notes));
    }

    public void onTabChanged(int tab)
    {
        // The tab id is not used; any tab change leaves edit mode with the argument false, while
        // clearData passes true.
        editNotesController.disableEditMode(false);
    }

    @Override
    public void show()
    {
        // Only INVISIBLE is turned into VISIBLE; a container set to GONE stays hidden even though
        // the panel is marked visible.
        if (container.getVisibility() == View.INVISIBLE) {
            container.setVisibility(View.VISIBLE);
        }

        container.animate().translationY(0);

        listNotesController.enableListMode();
        visible = true;
    }

    public void clearData()
    {
        editNotesController.disableEditMode(true);
        listNotesController.disableListMode();
    }

    @Override
    public void hide()
    {
        // Slides the container up by its own height, so it ends up just above its resting
        // position.
        container.animate().translationY(-container.getHeight());
        listNotesController.disableListMode();
        editNotesController.disableEditMode(false);
        visible = false;
    }

    public ListNotesFragment getListNotesController()
    {
        return listNotesController;
    }

    @Override
    public void toggle()
    {
        if (visible) {
            hide();
        } else {
            show();
        }
    }

    public void setListNotesController(Fragment controller)
    {
        // The cast throws a ClassCastException for any fragment that is not a ListNotesFragment.
        this.listNotesController = (ListNotesFragment) controller;
    }

    public EditNotesController getEditNotesController()
    {
        return editNotesController;
    }

    @Override
    public boolean isVisible()
    {
        return visible;
    }

    public EPUBReaderActivity getActivity()
    {
        return mActivity;
    }

}
