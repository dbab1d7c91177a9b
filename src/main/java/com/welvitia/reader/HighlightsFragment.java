/*
 * Supplies the highlights tab page by inflating one fixed layout, keeping no state of its own.
 */
package com.welvitia.reader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welvitia.hereaderepubv2.R;

public class HighlightsFragment extends Fragment {

    public static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Inflates a fixed layout without attaching it; ARG_SECTION_NUMBER is not read here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment manager, which adds the returned view to
        // container itself; attaching here too would give that view a second parent.
        View rootView = inflater.inflate(R.layout.fragment_notes_tabs_highlights, container, false);
        return rootView;
    }
}
