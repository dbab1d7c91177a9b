/*
 * Builds the editing screen. onCreateView inflates the layout, creates an RTApi and a new
 * controller from it, then registers the toolbar and the edit panel with that controller before
 * focusing the panel. The panel is also passed to setPanel, which getHtmlText depends on. When the
 * launching intent carries EXTRA_TEXT, that text is loaded into the panel.
 */
package com.welvitia.components.richtextedit.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitia.components.richtextedit.controller.RichTextEditController;
import com.welvitia.components.rteditor.rteditor.api.RTApi;
import com.welvitia.components.rteditor.rteditor.api.RTMediaFactoryImpl;
import com.welvitia.components.rteditor.rteditor.api.RTProxyImpl;
import com.welvitia.components.rteditor.toolbar.HorizontalRTToolbar;
import com.welvitia.hereaderepubv2.R;

/**
 * Sample fragment placing toolbar, edit-text, etc. kept here for reference.
 * <p/>
 * You do not need to use this in case you would like to nest the RichTextEdit components elsewhere.
 */

public class RichTextEditFragment extends Fragment {

    /**
     * Created anew on each onCreateView; null before the first call.
     */
    private RichTextEditController controller;
    private RichTextEditPanel editPanel;
    /**
     * Set only when the inflated toolbar is a RichTextEditToolbar; otherwise getToolbar returns
     * null.
     */
    private RichTextEditToolbar toolbar;

    public RichTextEditFragment() {
    }

    public RichTextEditController getController() {
        return controller;
    }

    public RichTextEditPanel getEditPanel() {
        return editPanel;
    }

    public RichTextEditToolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view itself.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.rte_demo_1, container, false);

        RTApi mRTApi = new RTApi(getActivity(), new RTProxyImpl(getActivity()), new RTMediaFactoryImpl(getActivity(), true));
        // The saved state is passed on so RTManager can restore its own state.
        controller = new RichTextEditController(mRTApi, savedInstanceState);

        ViewGroup toolbarContainer = (ViewGroup) view.findViewById(R.id.rte_toolbar_container);
        HorizontalRTToolbar toolbar = (HorizontalRTToolbar) view.findViewById(R.id.rte_toolbar);

        // A layout without the toolbar view skips toolbar registration; the editor is still
        // registered.
        if (toolbar != null) {
            controller.registerToolbar(toolbarContainer, toolbar);
            if (toolbar instanceof RichTextEditToolbar) {
                this.toolbar = (RichTextEditToolbar) toolbar;
            }
        }

        editPanel = (RichTextEditPanel) view.findViewById(R.id.rtEditText_1);
        controller.registerEditor(editPanel, true);//Edit mode enabled
        // Without this, getHtmlText would have no panel to read from.
        controller.setPanel(editPanel);
        editPanel.requestFocus();

        // Initial text passed by the launching intent, if any
        Bundle extras = getActivity().getIntent().getExtras();
        // An intent without extras yields null here, and the panel keeps its inflated contents.
        String text = extras != null ? extras.getString(Intent.EXTRA_TEXT) : null;
        if (text != null) {
            editPanel.setRichTextEditing(true, text);

        }

        // The inflated root is returned, so the toolbar container and the edit panel both appear.
        return view;

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


}
