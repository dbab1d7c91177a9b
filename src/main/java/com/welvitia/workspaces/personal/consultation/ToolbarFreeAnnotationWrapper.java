/*
 * Drives free-hand annotation on a consultation page through the annotation toolbar. showEditor
 * zooms the current page out, fits the editor to the page viewport, loads the page's saved drawing
 * from its JSON and locks the screen orientation. hideEditor reverses this: it renders the drawing
 * into the page's cover file, or deletes that file when there are no shapes. It then writes the
 * shapes back to JSON, pushes the item, refreshes the page and unlocks the orientation. Both
 * methods act on the activity's current page fragment.
 */
package com.welvitia.workspaces.personal.consultation;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.AbstractToolbarToolboxController;
import com.welvitia.reader.ToolbarWrapper;
import com.welvitia.reader.annotations.EPUBUtils;
import com.welvitia.reader.annotations.converter.FreeConverterContext;
import com.welvitia.reader.annotations.database.PageUtils;
import com.welvitia.reader.annotations.editor.EditorModel;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.utils.DisplayUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ToolbarFreeAnnotationWrapper extends AbstractToolbarToolboxController implements ToolbarWrapper {

    /**
     * Layout height taken before the first super.hideEditor call; it is retaken on later calls
     * only while it is still 0.
     */
    private int savedLayoutHeight;
    private Toolbar annotationToolbar;

    protected CoursConsultationActivity activity;

    ToolbarFreeAnnotationWrapper(CoursConsultationActivity activity,  Toolbar toolbar) {
        super(activity, toolbar);

        annotationToolbar = toolbar;

        // The capture button is shown on this toolbar.
        annotationToolbar.findViewById(R.id.tb_toolbox_capture).setVisibility(View.VISIBLE);

        this.activity = activity;
    }

    public void show() {
        annotationToolbar.setVisibility(View.VISIBLE);
        // Slides the toolbar back to its resting offset; hide does not animate or reset the
        // translation.
        annotationToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
    }

    public void hide(){
        annotationToolbar.setVisibility(View.GONE);
    }


    void onQuiteAnnotationMode(View.OnClickListener onClickListener) {
        annotationToolbar.findViewById(R.id.tb_toolbox_close).setOnClickListener(onClickListener);
    }

    @Override
    public void showEditor() {
        super.showEditor();

        final ConsultationPageFragment pageFragmentGI = activity.getCurrentPageFragment();

        // The page is zoomed out before the viewport is computed, and the same viewport
        // computation is repeated below for the converter context.
        pageFragmentGI.zoomOut();

        graphicEditor.getEditor().setViewPort(pageFragmentGI.calculateEditorViewport());

        pageFragmentGI.editorClear();

        // Load the stored drawing of the current page into the editor
        EditorModel model = PageUtils.loadModel(new FreeConverterContext(pageFragmentGI.calculateEditorViewport(), pageFragmentGI.getEditorModel().getFrame()), ((GraphicItemModel) pageFragmentGI.getItemModel()).json);
        graphicEditor.getEditor().setModel(model);

        // Stays locked until the matching unlock at the end of hideEditor, so the two calls must
        // stay paired.
        DisplayUtils.lockOrientation(activity);
    }

    @Override
    public void hideEditor() {

        // Captured before super.hideEditor runs.
        if (savedLayoutHeight == 0) {
            savedLayoutHeight = layout.getHeight();
        }

        super.hideEditor();

        final ConsultationPageFragment pageFragmentGI = activity.getCurrentPageFragment();

        AbstractDocumentItemModel itemModel = pageFragmentGI.getItemModel();
        if (itemModel instanceof GraphicItemModel) {
            GraphicItemModel im = (GraphicItemModel) itemModel;

            // Cover
            EditorModel model = graphicEditor.getEditor().getModel();
            // With no shapes, the cover file is deleted instead of being rendered; deleteQuietly
            // also returns quietly when the file does not exist.
            if (model.getShapes().isEmpty()) {
                FileUtils.deleteQuietly(new File(Application.getContext().getFilesDir(), im.getCover()));
            } else {
                FileOutputStream os = null;
                try {
                    // The cover lives in the app's private files directory and is overwritten on
                    // each save. If opening fails, the trace is printed and rendering is skipped,
                    // but the JSON below is still saved.
                    os = Application.getContext().openFileOutput(im.getCover(), Context.MODE_PRIVATE);
                    EPUBUtils.render(graphicEditor.getEditor(), os, graphicEditor.getEditor().getViewPort(), 0, 1, 1);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(os);
                }
            }

            // Uses a converter context built the same way as in showEditor, so the coordinates
            // saved here match the ones used when loading.
            im.json = PageUtils.saveModel(new FreeConverterContext(pageFragmentGI.calculateEditorViewport(), pageFragmentGI.getEditorModel().getFrame()), model);
            im.push();
        }

        // Runs for every item type, including ones that are not graphic items, after any save
        // above.
        pageFragmentGI.editorUpdate();
        PanelControllerFactory.getInstance().saveSettings();
        DisplayUtils.unlockOrientation(activity);
    }

}
