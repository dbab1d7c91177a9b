/*
 * Configures the highlight tool panel. It overrides the base panel's opacity, thickness and
 * palette hooks and gets its controller from PanelControllerFactory under ToolType.HIGHLIGHT, so
 * its values are shared with that tool.
 */
package com.welvitia.reader.annotations.panel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.PaletteHolder;
import com.welvitia.reader.annotations.panel.PanelController;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.widget.OpacityPickerView;
import com.welvitia.reader.annotations.widget.PaletteView;
import com.welvitia.reader.annotations.widget.ThicknessPickerView;

/**
 * Fragment for the highlight tool
 */
public class HighlightPanelFragment extends AbstractBasePanelFragment {

    /**
     * Create new instance of HighlightPanelFragment
     *
     * @return new HighlightPanelFragment instance
     */
    public static HighlightPanelFragment newInstance() {
        return new HighlightPanelFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panel_highlight, null);
    }

    @Override
    protected void initOpacity(OpacityPickerView opacityPicker) {
        // Passes 0 and 193 as the opacity picker bounds.
        opacityPicker.init(0, 193);
    }

    @Override
    protected void initThickness(ThicknessPickerView thicknessPickerView) {
        // Passes 15 and 100 as the thickness bounds, a wider range than the line and shape panels
        // use.
        thicknessPickerView.init(15, 100);
    }

    @Override
    protected void initPalette(PaletteView colorPalette) {
        // Replaces the palette with the short colour set, so the highlighter offers fewer colours.
        colorPalette.setColors(PaletteHolder.SHORT);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T extends PanelController> T getController() {
        return (T) PanelControllerFactory.getInstance().get(ToolType.HIGHLIGHT);
    }

}
