/*
 * Panel for the rubber tool: it inflates its own layout, returns the factory's RUBBER controller,
 * and sets up the thickness picker in its own way.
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
import com.welvitia.reader.annotations.widget.ThicknessPickerView;

public class RubberPanelFragment extends AbstractBasePanelFragment {

    public static RubberPanelFragment newInstance() {
        RubberPanelFragment fragment = new RubberPanelFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panel_rubber, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected <T extends PanelController> T getController() {
        return (T) PanelControllerFactory.getInstance().get(ToolType.RUBBER);
    }

    @Override
    protected void initThickness(ThicknessPickerView thicknessPickerView) {
        // Calls the picker's init with 15 and 150 and does not call super, so the base class's
        // thickness setup is replaced for this panel.
        thicknessPickerView.init(15, 150);
    }
}
