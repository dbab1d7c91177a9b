/*
 * Manages the two toolbars of the course consultation screen: the main toolbar, which shows the
 * document title, and an annotation toolbar that takes its place while annotating.
 * setupAnnotationToolbar must run before the switch methods can affect the annotation toolbar.
 * Until then, switchToAnnotationToolbar does nothing and switchToDefaultToolbar only shows the
 * default toolbar.
 */
package com.welvitia.workspaces.personal.consultation;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.components.toolbar.AbstractToolbarWrapper;
import com.welvitia.hereaderepubv2.R;

public class ToolbarCoursConsultationWrapper extends AbstractToolbarWrapper {

    private ToolbarFreeAnnotationWrapper annotationToolbarWrapper;

    private TextView documentTitleView;

    protected ToolbarCoursConsultationWrapper(CoursConsultationActivity activity) {
        super(activity);
    }

    public ToolbarFreeAnnotationWrapper getAnnotationToolbarWrapper(){
        return annotationToolbarWrapper;
    }

    public void setupAnnotationToolbar(int resId) {
        // The cast assumes the view found by resId in the activity is a Toolbar.
        annotationToolbarWrapper = new ToolbarFreeAnnotationWrapper((CoursConsultationActivity)mActivity, (Toolbar)mActivity.findViewById(resId));
    }

    @Override
    public void setUpMainToolbar(int resId) {
        super.setUpMainToolbar(resId);

        // Looked up inside the main toolbar, so it stays null if setUpMainToolbar has not run.
        documentTitleView = ButterKnife.findById(toolbar, R.id.document_title);
    }

    public void setButtonEnabled(int resId, boolean enabled) {
        super.setButtonDisplayState(resId, enabled, true);
    }

    /**
     * Show annotation toolbar and hide all others
     */
    public void switchToAnnotationToolbar(View.OnClickListener listener){
        if(annotationToolbarWrapper != null) {
            hideDefaultToolbar();
            // Only the close button is wired here; the caller's listener decides what leaving
            // annotation mode does.
            annotationToolbarWrapper.onQuiteAnnotationMode(listener);
            annotationToolbarWrapper.show();
        }
    }

    /**
     * Switch to default toolbar and hide all others
     */
    public void switchToDefaultToolbar(){
        if(annotationToolbarWrapper != null) {
            annotationToolbarWrapper.hide();
        }
        showDefaultToolbar();
    }

    public void setTitle(final String title) {
        if(documentTitleView != null) {
            // Posting defers the change to the view's UI thread, so setTitle can be called from a
            // background thread; before the title view exists the title is silently dropped.
            documentTitleView.post(new Runnable() {
                public void run() {
                    documentTitleView.setText(title);
                }
            });

        }
    }
}
