/*
 * Adds the filling palette and filling opacity picker to the widgets bound by the line style and
 * base panel fragments, wiring them to the controller's filling color and filling opacity.
 * updateControllers lets the superclasses bind their widgets first, then binds these two, each
 * only when the layout contains it.
 */
package com.welvitia.reader.annotations.panel.fragment;

import android.view.View;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.controller.AbstractFilledController;
import com.welvitia.reader.annotations.widget.AbstractPickerView;
import com.welvitia.reader.annotations.widget.OpacityPickerView;
import com.welvitia.reader.annotations.widget.PaletteView;

public abstract class AbstractFilledPanelFragment extends AbstractLineStylePanelFragment {

    @Override
    protected void updateControllers(View view) {
        super.updateControllers(view);

        final AbstractFilledController controller = getController();
        initController(view, controller);
    }

    /**
     * A separate overload from the superclasses' initController, called explicitly from
     * updateControllers so each layer binds its own widgets.
     */
    protected void initController(View view, final AbstractFilledController controller) {
        // Filling
        PaletteView fillingPaletteView = (PaletteView) view.findViewById(R.id.fillingPalette);
        if (fillingPaletteView != null) {
            // Reuses initPalette, so the filling palette shows the same colors as the main
            // palette.
            initPalette(fillingPaletteView);
            fillingPaletteView.setOnColorChangeListener(new PaletteView.OnColorChangeListener() {
                @Override
                public void onColorChanged(int color) {
                    controller.setFillingColor(color);
                    updatePreview();
                }
            });
            fillingPaletteView.selectColor(controller.getFillingColor());

            // The title is set last, after the current filling color is selected.
            initFillPalette(fillingPaletteView);
        }

        OpacityPickerView backgroundOpacityPickerView = (OpacityPickerView) view.findViewById(R.id.fillingOpacity);
        if (backgroundOpacityPickerView != null) {
            initOpacity(backgroundOpacityPickerView);
            // Set before the listener is attached, so the initial value is not written back to the
            // controller.
            backgroundOpacityPickerView.setValue(controller.getFillingOpacity());
            backgroundOpacityPickerView.setOnValueChangeListener(new AbstractPickerView.OnValueChangeListener() {
                @Override
                public void onValueChanged(int value) {
                    controller.setFillingOpacity(value);
                    updatePreview();
                }
            });
        }

    }

    protected void initFillPalette(PaletteView paletteView) {
        paletteView.setTitle(R.string.panel_text_filling_color);
    }

}
