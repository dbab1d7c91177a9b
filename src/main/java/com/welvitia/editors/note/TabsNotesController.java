/*
 * Sets up the tabbed area of the notes panel. On construction it adds a ListNotesFragment for the
 * current EPUB, unless a fragment with the same tag is already attached, and it listens to the tab
 * radio group. Checking the notes tab makes the notes view visible. Every tab change is reported
 * to the owning NotesController, which leaves edit mode.
 */
package com.welvitia.editors.note;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;

public class TabsNotesController
{

    private static final String TABS_NOTES_FRAGMENT = "toc_notes_fragment";
    /**
     * Argument key under which the EPUB uid is handed to the list fragment.
     */
    public static final String TABS_ARGS_CURRENT_EPUB_UID = "epub_uid";

    private View mLayout;
    private NotesController mNotesController;
    private View notesView;

    public TabsNotesController(EPUBReaderActivity activity, NotesController notesController, View layout, EPUBInfo epubInfo)
    {
        this.mNotesController = notesController;
        this.mLayout = layout;
        notesView = mLayout.findViewById(R.id.notes_fragment_notes);
        setupTabs(epubInfo);
        // The empty listener consumes taps on the panel so that they do not reach the views
        // beneath it.
        mLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // consume view
            }
        });
    }

    private void setupTabs(EPUBInfo epubInfo)
    {
        Bundle arguments = new Bundle();
        arguments.putString(TABS_ARGS_CURRENT_EPUB_UID, epubInfo.getUid());


        FragmentManager fm = mNotesController.getActivity().getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Reusing a fragment already registered under the tag keeps a second list from being added
        // when the activity's fragments already hold one; the commit then carries an empty
        // transaction.
        Fragment notesController = fm.findFragmentByTag(TABS_NOTES_FRAGMENT);
        if (notesController == null) {
            notesController = new ListNotesFragment();
            notesController.setArguments(arguments);
            ft.add(R.id.notes_fragment_notes, notesController, TABS_NOTES_FRAGMENT);
        }

        ft.commit();


        // Tabs
        RadioGroup tabs = (RadioGroup) mLayout.findViewById(R.id.notes_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.notes_tab_notes) {
                    notesView.setVisibility(View.VISIBLE);
                }

                // Forwarded for every checked id, including the notes tab itself.
                mNotesController.onTabChanged(checkedId);
            }
        });
    }
}
