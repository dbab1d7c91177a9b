/*
 * Builds the settings panel for the line tool. Two picker blocks are added after the base
 * line-style setup, one for straight or curved lines and one for arrowheads. Both write into the
 * same LineController taken from PanelControllerFactory under ToolType.LINE, and then redraw the
 * preview. Each picker is initialised from the controller's current value, so the panel shows the
 * settings already stored there.
 */
package com.welvitia.reader.annotations.panel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.PanelController;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.panel.controller.LineController;
import com.welvitia.reader.annotations.shape.LineArrow;
import com.welvitia.reader.annotations.shape.LineForm;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.widget.ThicknessPickerView;
import com.welvitia.reader.annotations.widget.ToolStyleView;

import java.util.Arrays;

/**
 * Fragment for {@link LineController}
 */
public class LinePanelFragment extends AbstractLineStylePanelFragment {

    /**
     * Create new instance of LinePanelFragment
     *
     * @return new LinePanelFragment instance
     */
    public static LinePanelFragment newInstance() {
        return new LinePanelFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panel_line, null);
    }

    @Override
    protected void updateControllers(View moduleView) {
        // Runs the base line-style setup first, and the form and arrow pickers are added after it.
        super.updateControllers(moduleView);
        // Declared final so the anonymous listeners in both blocks can write into the same
        // controller.
        final LineController controller = (LineController) getController();
        {
            // The braces limit each picker variable to its own block.
            final ToolStyleView form = (ToolStyleView) moduleView.findViewById(R.id.form);
            // line forms
            form.setItems(Arrays.asList(
                    new ToolStyleView.Item(R.drawable.ic_style_line, LineForm.LINE),
                    new ToolStyleView.Item(R.drawable.ic_style_curve, LineForm.CURVE)
            ));
            form.setOnItemChangeListener(new ToolStyleView.OnItemChangeListener() {
                @Override
                public void onItemChanged(ToolStyleView.Item item) {
                    LineForm newLineForm = (LineForm) item.getValue();
                    // Stores the new form in the controller before updatePreview, which draws from
                    // the controller.
                    controller.setLineForm(newLineForm);
                    updatePreview();
                }
            });
            // Shows the line form already stored in the controller when the panel opens.
            form.selectItem(controller.getLineForm());
            form.setTitle(R.string.panel_line_form);
        }
        {
            final ToolStyleView arrow = (ToolStyleView) moduleView.findViewById(R.id.arrow);
            // arrow types
            arrow.setItems(Arrays.asList(
                    new ToolStyleView.Item(R.drawable.ic_arrow_none, LineArrow.NONE),
                    new ToolStyleView.Item(R.drawable.ic_arrow_both, LineArrow.BOTH),
                    new ToolStyleView.Item(R.drawable.ic_arrow_start, LineArrow.START),
                    new ToolStyleView.Item(R.drawable.ic_arrow_end, LineArrow.END)
            ));
            // Stores the chosen arrowhead position in the controller and then redraws the preview,
            // in the same order as the form picker.
            arrow.setOnItemChangeListener(new ToolStyleView.OnItemChangeListener() {
                @Override
                public void onItemChanged(ToolStyleView.Item item) {
                    LineArrow newLineArrow = (LineArrow) item.getValue();
                    controller.setLineArrow(newLineArrow);
                    updatePreview();
                }
            });
            // Highlights the controller's current arrowhead setting when the panel opens.
            arrow.selectItem(controller.getLineArrow());
            arrow.setTitle(R.string.panel_line_arrow);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T extends PanelController> T getController() {
        // Looks up the controller shared by every user of the LINE tool type.
        return (T) PanelControllerFactory.getInstance().get(ToolType.LINE);
    }

    @Override
    protected void initThickness(ThicknessPickerView thicknessPickerView) {
        // Passes 2 and 20 as the line thickness bounds, the same as the shape panel.
        thicknessPickerView.init(2, 20);
    }

}
