/*
 * Manages the projector screen's two toolbars: the main toolbar, whose title view is found in
 * setUpMainToolbar, and an optional annotation toolbar wrapped in ToolbarProjectorToolboxWrapper.
 * Switching hides one toolbar and shows the other. Switching to annotation mode does nothing until
 * setupAnnotationToolbar has run, while switching back always shows the default toolbar.
 * setProjectorTitle relies on setUpMainToolbar having run first, because textViewTitle is null
 * until then.
 */
package com.welvitia.comparator;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.components.toolbar.AbstractToolbarWrapper;
import com.welvitia.hereaderepubv2.R;

public class ToolbarProjectorWrapper extends AbstractToolbarWrapper {

    private ToolbarProjectorToolboxWrapper annotationToolbarWrapper;
    private TextView textViewTitle;

    protected ToolbarProjectorWrapper(AppCompatActivity activity) {
        super(activity);
    }

    @Override public void setUpMainToolbar(int layoutResId) {
        super.setUpMainToolbar(layoutResId);
        textViewTitle = ButterKnife.findById(toolbar, R.id.projector_title);
    }

    public void setProjectorTitle(String title) {
        textViewTitle.setText(title);
    }

    public ToolbarProjectorToolboxWrapper getAnnotationToolbarWrapper() {
        return annotationToolbarWrapper;
    }

    public void setupAnnotationToolbar(int resId) {
        // Casts the activity to ProjectorActivity and the found view to Toolbar, so a mismatch
        // throws ClassCastException. Each call builds a new wrapper and replaces the previous one.
        this.annotationToolbarWrapper = new ToolbarProjectorToolboxWrapper((ProjectorActivity) mActivity, (Toolbar) mActivity.findViewById(resId));
    }

    public void switchToAnnotationToolbar(View.OnClickListener closeListener) {
        // Guard: without a prior setupAnnotationToolbar call the default toolbar stays visible.
        if (annotationToolbarWrapper != null) {
            hideDefaultToolbar();
            // The close listener is bound before the toolbar is shown, so its close button works
            // as soon as it appears.
            annotationToolbarWrapper.onQuiteAnnotationMode(closeListener);
            annotationToolbarWrapper.show();
        }
    }

    public void switchToDefaultToolbar() {
        if (annotationToolbarWrapper != null) {
            annotationToolbarWrapper.hide();
        }

        // Runs even when no annotation toolbar was ever set up.
        showDefaultToolbar();
    }

    public void setEpubTitle(String title){
        // Looks up the title through android.support.v4.R.id.title, not through the
        // projector_title view used by setProjectorTitle.
        TextView mTitle = (TextView)toolbar.findViewById(android.support.v4.R.id.title);
        mTitle.setText(title);
        // Setting an EPUB title also makes the back-to-EPUB button available, with enabled passed
        // for both display flags.
        setBackToEpubEnabled(true);
    }

    public void setBackToEpubEnabled(boolean enabled) {
        super.setButtonDisplayState(R.id.tb_back_to_epub, enabled, enabled);
    }
}
