/*
 * Binds the shared color palette, thickness picker and opacity picker of a panel's layout to the
 * panel's controller. Each widget is looked up by id and skipped when the layout lacks it. A
 * widget gets its range or colors and the controller's current value, and its change listener
 * writes the new value to the controller and then calls updatePreview. Subclasses change ranges,
 * palettes, defaults and where a picked color goes by overriding the protected hooks.
 */
package com.welvitia.reader.annotations.panel.fragment;

import android.view.View;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.PaletteHolder;
import com.welvitia.reader.annotations.panel.controller.AbstractBaseController;
import com.welvitia.reader.annotations.widget.AbstractPickerView;
import com.welvitia.reader.annotations.widget.OpacityPickerView;
import com.welvitia.reader.annotations.widget.PaletteView;
import com.welvitia.reader.annotations.widget.ThicknessPickerView;

public abstract class AbstractBasePanelFragment extends AbstractPanelFragment {

    @Override
    protected void updateControllers(View view) {
        // The base version calls the initController overload that takes a PanelController, which
        // is a different method from the one below, so this overload must be called explicitly.
        super.updateControllers(view);

        // getController is generic, so the type comes from this variable; a controller of another
        // type fails here with ClassCastException.
        AbstractBaseController controller = getController();
        initController(view, controller);
    }

    protected void initController(View view, final AbstractBaseController controller) {

        PaletteView paletteView = (PaletteView) view.findViewById(R.id.palette);
        if (paletteView != null) {
            paletteView.setTitle(R.string.panel_color);
            initPalette(paletteView);
            paletteView.setOnColorChangeListener(new PaletteView.OnColorChangeListener() {
                @Override
                public void onColorChanged(int color) {
                    onPalleteColorChanged(color);
                    updatePreview();
                }
            });
            // The current color is selected after the listener is attached, whereas the thickness
            // and opacity pickers get their values before.
            onSetDefaultValue(paletteView);
        }

        ThicknessPickerView thicknessPickerView = (ThicknessPickerView) view.findViewById(R.id.thickness);
        if (thicknessPickerView != null) {
            initThickness(thicknessPickerView);
            // Set before the listener exists, so this initial value cannot be written back through
            // controller.setThickness.
            thicknessPickerView.setValue(controller.getThickness());
            thicknessPickerView.setOnValueChangeListener(new AbstractPickerView.OnValueChangeListener() {
                @Override
                public void onValueChanged(int value) {
                    controller.setThickness(value);
                    updatePreview();
                }
            });
        }

        OpacityPickerView opacityPickerView = (OpacityPickerView) view.findViewById(R.id.opacity);
        if (opacityPickerView != null) {
            initOpacity(opacityPickerView);
            onSetDefaultValue(opacityPickerView);
            opacityPickerView.setOnValueChangeListener(new AbstractPickerView.OnValueChangeListener() {
                @Override
                public void onValueChanged(int value) {
                    onOpacityChanged(value);
                    updatePreview();
                }
            });
        }

    }

    /**
     * The filling palette in AbstractFilledPanelFragment also goes through this, so overriding it
     * changes both palettes.
     */
    protected void initPalette(PaletteView paletteView) {
        paletteView.setColors(PaletteHolder.FULL);
    }

    /**
     * Overriding this changes where a picked palette color goes; by default it becomes the
     * controller's color.
     */
    protected void onPalleteColorChanged(int color) {
        AbstractBaseController controller = getController();
        controller.setColor(color);
    }

    protected void onSetDefaultValue(PaletteView paletteView) {
        AbstractBaseController controller = getController();
        paletteView.selectColor(controller.getColor());
    }

    protected  void initThickness(ThicknessPickerView thicknessPickerView) {
        // Thickness can be picked from 5 to 70 unless a subclass overrides this.
        thicknessPickerView.init(5, 70);
    }

    protected void initOpacity(OpacityPickerView opacityPickerView) {
        // Opacity spans 0 to 255 unless overridden; the filling opacity picker uses the same
        // range.
        opacityPickerView.init(0, 255);
    }

    protected void onSetDefaultValue(OpacityPickerView opacityPickerView) {
        AbstractBaseController controller = getController();
        opacityPickerView.setValue(controller.getOpacity());
    }

    protected void onOpacityChanged(int opacity) {
        AbstractBaseController controller = getController();
        controller.setOpacity(opacity);
    }
}
