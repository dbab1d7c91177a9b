/*
 * Shows one or two documents, each in its own child ConsultationPageFragment, and records which
 * panel the user touched last. newInstance sets the mode and the item list directly on the fields.
 * onViewCreated hides the panels the mode does not use and adds a touch listener to each panel.
 * Each onResume builds new child fragments and fills fragmentList in panel order, so index 0 is
 * panel 1 and index 1 is the second visible panel. The touched-panel getters map the recorded
 * panel id to an index in that list.
 */
package com.welvitia.comparator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.editor.EditorModel;
import com.welvitia.workspaces.personal.consultation.ConsultationPageFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProjectorFragment extends Fragment {
    /**
     * SIMPLE uses panel 1 only, DOUBLE_IN_HORIZON uses panels 1 and 2, and DOUBLE_IN_VERTICAL uses
     * panels 1 and 3.
     */
    private ProjectorActivity.DisplayMode compareMode;

    private List<AbstractDocumentItemModel> itemModelList;

    /**
     * Rebuilt on every resume, in the insertion order of displayInFragment's map.
     */
    private List<ConsultationPageFragment> fragmentList = new ArrayList<>();

    /**
     * Stays -1 until a panel is touched; both getters then return null.
     */
    private int touchedFragmentId = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.projector_panel, null);
    }

    /**
     * The list must hold at least one item, because displayInFragment reads index 0 in every mode.
     */
    public static ProjectorFragment newInstance(List<AbstractDocumentItemModel> itemModelList, ProjectorActivity.DisplayMode compareMode) {
        ProjectorFragment pf = new ProjectorFragment();
        pf.compareMode = compareMode;
        pf.itemModelList = itemModelList;
        return pf;
    }

    public EditorModel getTouchedEditorModel() {
        EditorModel mModel = null;
        // Panels 2 and 3 both map to index 1, because a double mode shows only one of them.
        // Example: in DOUBLE_IN_VERTICAL with two items, fragmentList holds the fragments for
        // panels 1 and 3, and touching panel 3 returns get(1). With a single item, the size check
        // makes the result null.
        switch (touchedFragmentId) {
            case R.id.comparator_panel_1:
                // There is no size check here, so fragmentList must already have been filled by
                // onResume.
                mModel = fragmentList.get(0).getEditorModel();
                break;
            case R.id.comparator_panel_2:
            case R.id.comparator_panel_3:
                if (fragmentList.size() > 1) {
                    mModel = fragmentList.get(1).getEditorModel();
                }
                break;
        }
        return mModel;
    }

    public EPUBManager getTouchedEpubManager() {
        EPUBManager mModel = null;
        // Uses the same panel-to-index mapping as getTouchedEditorModel.
        switch (touchedFragmentId) {
            case R.id.comparator_panel_1:
                mModel = fragmentList.get(0).getEpubManager();
                break;
            case R.id.comparator_panel_2:
            case R.id.comparator_panel_3:
                if (fragmentList.size() > 1) {
                    mModel = fragmentList.get(1).getEpubManager();
                }
                break;
        }
        return mModel;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CustomProjectorLayout view1 = (CustomProjectorLayout) ButterKnife.findById(view, R.id.comparator_panel_1);
        CustomProjectorLayout view2 = (CustomProjectorLayout) ButterKnife.findById(view, R.id.comparator_panel_2);
        CustomProjectorLayout view3 = (CustomProjectorLayout) ButterKnife.findById(view, R.id.comparator_panel_3);
        // Returning false leaves the event unconsumed, so the touched view still handles it
        // normally; the listener only records the panel id.
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v != null)
                    touchedFragmentId = v.getId();
                return false;
            }
        };
        view1.setOnTouchListener(listener);
        view2.setOnTouchListener(listener);
        view3.setOnTouchListener(listener);

        // Vertical mode hides panel 2 and keeps panel 3, which matches the content_3 container
        // used in displayInFragment.
        switch (compareMode) {
            case SIMPLE:
                view.findViewById(R.id.comparator_panel_2).setVisibility(View.GONE);
                view.findViewById(R.id.comparator_panel_3).setVisibility(View.GONE);
                break;
            case DOUBLE_IN_HORIZON:
                view.findViewById(R.id.comparator_panel_3).setVisibility(View.GONE);
                break;
            case DOUBLE_IN_VERTICAL:
                view.findViewById(R.id.comparator_panel_2).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the child pages are recreated each time and the earlier ones
        // are replaced.
        displayInFragment();
    }

    private void displayInFragment() {
        // LinkedHashMap keeps insertion order, which makes fragmentList index 0 the first panel
        // and index 1 the second.
        Map<Integer, ConsultationPageFragment> frameids = new LinkedHashMap<>();
        switch (compareMode) {
            case SIMPLE:
                ConsultationPageFragment f1 = ConsultationPageFragment.newInstance(itemModelList.get(0));
                frameids.put(R.id.comparator_content_1, f1);
                break;
            case DOUBLE_IN_HORIZON:
                ConsultationPageFragment f11 = ConsultationPageFragment.newInstance(itemModelList.get(0));
                frameids.put(R.id.comparator_content_1, f11);
                // With only one item, the second container gets no fragment, although its panel
                // stays visible.
                if (itemModelList.size() > 1) {
                    ConsultationPageFragment f22 = ConsultationPageFragment.newInstance(itemModelList.get(1));
                    frameids.put(R.id.comparator_content_2, f22);
                }
                break;
            case DOUBLE_IN_VERTICAL:
                ConsultationPageFragment f111 = ConsultationPageFragment.newInstance(itemModelList.get(0));
                frameids.put(R.id.comparator_content_1, f111);
                if (itemModelList.size() > 1) {
                    ConsultationPageFragment f33 = ConsultationPageFragment.newInstance(itemModelList.get(1));
                    frameids.put(R.id.comparator_content_3, f33);
                }
                break;
        }

        FragmentManager fm = getChildFragmentManager();
        // Cleared first so that fragments from a previous resume do not stay in the list.
        fragmentList.clear();
        for (Integer intger : frameids.keySet()) {
            ConsultationPageFragment f = frameids.get(intger);
            fragmentList.add(f);
            // Each replacement is committed on its own, and commit schedules the change rather
            // than applying it immediately.
            fm.beginTransaction().replace(intger, f).commit();
        }
    }
}
