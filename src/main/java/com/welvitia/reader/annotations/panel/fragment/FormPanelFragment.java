/*
 * Builds the settings panel for the shape tool. It adds a picker for the six shape styles and sets
 * the titles and thickness bounds of the fill, border and thickness widgets that the filled-panel
 * base class sets up. Each change in the style picker is written to the form controller and then
 * the preview is redrawn. The controller comes from PanelControllerFactory under ToolType.FORM, so
 * every panel of this type shares the same stored style.
 */
package com.welvitia.reader.annotations.panel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.PanelController;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.panel.controller.FormController;
import com.welvitia.reader.annotations.shape.FormStyle;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.widget.PaletteView;
import com.welvitia.reader.annotations.widget.ThicknessPickerView;
import com.welvitia.reader.annotations.widget.ToolStyleView;

import java.util.Arrays;

/**
 * Fragment for {@link FormController}
 */
public class FormPanelFragment extends AbstractFilledPanelFragment {

    /**
     * Create new instance of FormPanelFragment
     *
     * @return new FormPanelFragment instance
     */
    public static FormPanelFragment newInstance() {
        return new FormPanelFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panel_form, null);
    }

    @Override
    protected void updateControllers(View moduleView) {
        // The base class first sets up the shared fill, border and thickness widgets, and only
        // then is the shape-style picker added.
        super.updateControllers(moduleView);
        // form style setup
        initController(moduleView, (FormController) getController());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T extends PanelController> T getController() {
        // Looks up the shared controller for the FORM tool, so the values chosen here persist
        // wherever that controller is used.
        return (T) PanelControllerFactory.getInstance().get(ToolType.FORM);
    }

    /**
     * controller is final because the anonymous listener below captures it.
     */
    protected void initController(View moduleView, final FormController controller) {
        final ToolStyleView form = (ToolStyleView) moduleView.findViewById(R.id.formStyle);
        // form styles
        form.setItems(Arrays.asList(
                new ToolStyleView.Item(R.drawable.ic_form_circle, FormStyle.CURCLE),
                new ToolStyleView.Item(R.drawable.ic_form_circle_in_rect, FormStyle.CURCLE_IN_RECT),
                new ToolStyleView.Item(R.drawable.ic_form_rect, FormStyle.RECT),
                new ToolStyleView.Item(R.drawable.ic_form_rect_in_rect, FormStyle.RECT_IN_RECT),
                new ToolStyleView.Item(R.drawable.ic_form_triangle, FormStyle.TRIANGLE),
                new ToolStyleView.Item(R.drawable.ic_form_triangle_in_rect, FormStyle.TRIANGLE_IN_RECT)
        ));
        // Stores the newly chosen style in the controller before the preview is redrawn, because
        // the preview reads the controller.
        form.setOnItemChangeListener(new ToolStyleView.OnItemChangeListener() {
            @Override
            public void onItemChanged(ToolStyleView.Item item) {
                FormStyle newFormStyle = (FormStyle) item.getValue();
                controller.setFormStyle(newFormStyle);
                updatePreview();
            }
        });
        // Highlights the controller's current style, so an existing choice shows when the panel
        // opens.
        form.selectItem(controller.getFormStyle());
        form.setTitle(R.string.panel_text_form_style);
    }

    @Override
    protected void initFillPalette(PaletteView colorPalette) {
        colorPalette.setTitle(R.string.panel_color);
    }

    @Override
    protected void initToolStyle(ToolStyleView form) {
        // Retitles the base class's style picker as the border style for shapes.
        form.setTitle(R.string.panel_text_border);
    }

    @Override
    protected void initThickness(ThicknessPickerView thickness) {
        // Limits the border thickness picker to bounds of 2 and 20.
        thickness.init(2, 20);
    }

    @Override
    protected void initPalette(PaletteView colorPalette) {
        // Keeps the base palette setup and changes only the title, which marks it as the border
        // colour.
        super.initPalette(colorPalette);
        colorPalette.setTitle(R.string.panel_text_border_color);
    }

}
