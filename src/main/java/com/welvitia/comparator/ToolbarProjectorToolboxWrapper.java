/*
 * Adapts the shared annotation toolbox controller to the projector screen. The constructor hides
 * the text-box, form, audio and attachment buttons, and show and hide toggle the toolbar's
 * visibility. Opening the editor locks the screen orientation. Closing it clears the drawing
 * editor, saves the panel settings and unlocks orientation, so the two calls are meant to be
 * paired. performButtonClick lets other code pick a tool by its view id as if the user had tapped
 * it.
 */
package com.welvitia.comparator;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.AbstractToolbarToolboxController;
import com.welvitia.reader.ToolbarWrapper;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.utils.DisplayUtils;

public class ToolbarProjectorToolboxWrapper extends AbstractToolbarToolboxController implements ToolbarWrapper {

    private View annotationToolbar;
    private ProjectorActivity activity;

    public ToolbarProjectorToolboxWrapper(ProjectorActivity activity, View toolbar) {
        super(activity, toolbar);
        this.annotationToolbar = toolbar;
        this.activity = activity;

        // On supprime certains éléments de la toolbar qui ne seront pas pris en charge pour le projecteur
        annotationToolbar.findViewById(R.id.tb_toolbox_text_box).setVisibility(View.GONE);
        annotationToolbar.findViewById(R.id.tb_toolbox_form).setVisibility(View.GONE);
        annotationToolbar.findViewById(R.id.tb_toolbox_audio).setVisibility(View.GONE);
        annotationToolbar.findViewById(R.id.tb_toolbox_attachment).setVisibility(View.GONE);
    }

    @Override public void show() {
        annotationToolbar.setVisibility(View.VISIBLE);
        // Animates translationY back to 0, so a toolbar that was shifted off its resting position
        // slides into place. hide does not touch translationY.
        annotationToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
    }

    @Override public void hide() {
        // Hiding is immediate, with no animation, unlike show.
        annotationToolbar.setVisibility(View.GONE);
    }

    void onQuiteAnnotationMode(View.OnClickListener closeListener) {
        // Each call replaces whatever listener the close button had before.
        annotationToolbar.findViewById(R.id.tb_toolbox_close).setOnClickListener(closeListener);
    }

    @Override public void showEditor() {
        super.showEditor();
        DisplayUtils.lockOrientation(activity);
    }

    @Override public void hideEditor() {
        super.hideEditor();
        // Runs after the base class has closed the editor, so the drawing is cleared and the panel
        // settings saved before orientation is released.
        graphicEditor.getEditor().clear();
        PanelControllerFactory.getInstance().saveSettings();
        DisplayUtils.unlockOrientation(activity);
    }

    public void performButtonClick(int buttonId) {
        // While toolRadioGroup is null, or no child has the given id, the call does nothing. Only
        // the first child whose id matches is clicked.
        if (toolRadioGroup  != null ) {
            for (int i = 0; i < toolRadioGroup.getChildCount(); i++) {
                View child = toolRadioGroup.getChildAt(i);
                if (buttonId == child.getId()) {
                    child.performClick();
                    return;
                }
            }
        }
    }
}
