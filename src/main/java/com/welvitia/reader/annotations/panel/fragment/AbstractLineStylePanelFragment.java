/*
 * Adds a line style chooser to the base panel widgets, offering solid and dashed lines and writing
 * the chosen LineStyle to the controller before refreshing the preview. It binds after the base
 * fragment's widgets, and only when the layout contains the style view.
 */
package com.welvitia.reader.annotations.panel.fragment;

import android.view.View;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.controller.AbstractLineStyleController;
import com.welvitia.reader.annotations.shape.LineStyle;
import com.welvitia.reader.annotations.widget.ToolStyleView;

import java.util.Arrays;

public abstract class AbstractLineStylePanelFragment extends AbstractBasePanelFragment {

    @Override
    protected void updateControllers(View view) {
        super.updateControllers(view);

        AbstractLineStyleController controller = getController();
        initController(view, controller);
    }

    protected void initController(View view, final AbstractLineStyleController controller) {
        ToolStyleView lineStyleView = (ToolStyleView) view.findViewById(R.id.style);
        if (lineStyleView != null) {
            // Only LINE and DASH are offered; each item pairs an icon with the LineStyle value
            // that the listener reads back.
            lineStyleView.setItems(Arrays.asList(
                    new ToolStyleView.Item(R.drawable.ic_style_line, LineStyle.LINE),
                    new ToolStyleView.Item(R.drawable.ic_style_dash, LineStyle.DASH)
            ));
            lineStyleView.setOnItemChangeListener(new ToolStyleView.OnItemChangeListener() {
                @Override
                public void onItemChanged(ToolStyleView.Item item) {
                    // The cast holds because both items above carry a LineStyle value.
                    LineStyle lineStyle = (LineStyle) item.getValue();
                    controller.setLineStyle(lineStyle);
                    updatePreview();
                }
            });
            initToolStyle(lineStyleView);

            // The controller's current style is selected last, after the items, listener and title
            // are in place.
            lineStyleView.selectItem(controller.getLineStyle());
        }
    }

    protected void initToolStyle(ToolStyleView view) {
        view.setTitle(R.string.panel_line_style);
    }
}
