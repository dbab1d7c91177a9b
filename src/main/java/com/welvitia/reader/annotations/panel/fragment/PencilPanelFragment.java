/*
 * Panel for the pencil tool: it inflates its own layout and returns the factory's PENCIL
 * controller, and every other behaviour comes from AbstractLineStylePanelFragment.
 */
package com.welvitia.reader.annotations.panel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.PanelController;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.tool.ToolType;

public class PencilPanelFragment extends AbstractLineStylePanelFragment {

    public static PencilPanelFragment newInstance() {
        PencilPanelFragment fragment = new PencilPanelFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panel_pencil, null);
    }

    @Override
    protected <T extends PanelController> T getController() {
        // Unchecked cast: the type the caller expects has to match what the factory keeps for
        // PENCIL.
        return (T) PanelControllerFactory.getInstance().get(ToolType.PENCIL);
    }
}
