/*
 * Switches an EPUB reader page between reading and annotation editing. showEditor zooms out, hides
 * the navigation and toolbar, fits the editor viewport to the current page, loads that page's
 * annotations and locks orientation. hideEditor restores the interface, renders the annotations to
 * PNG files, saves them, refreshes the preview, saves panel settings and frees rotation.
 * isEditorActive holds the mode: stopEditor toggles it, and onPageChanged leaves editing when the
 * page changes. The toolbox layout itself slides vertically through show and hide.
 */
package com.welvitia.reader.annotations;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.annotations.database.AnnotationController;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.utils.DisplayUtils;

public class EPUBToolboxController extends AbstractToolboxController {
  protected EPUBReaderActivity activity;
  protected EPUBManager epubManager;
  private boolean isEditorActive;

  public EPUBToolboxController(EPUBReaderActivity activity, EPUBManager epubManager, View layout) {
    super(activity.getEditor(), activity.getToolPanelController(), layout);
    this.activity = activity;
    this.epubManager = epubManager;
  }

  @Override
  public void showEditor() {
    // Set before the other steps, so isEditing already reports true while the editor is being set
    // up.
    isEditorActive = true;
    zoomOut();
    super.showEditor();
    hideNavigation();
    activity.hideToolbarAndButton();
    int page = activity.getCurrentPageFragment().getPageNumber();
    // The viewport is set from the page geometry before the page's annotations are loaded.
    editor.setViewPort(EPUBUtils.calculateEditorViewport(epubManager, page));
    // Clears the page fragment's editor overlay while editing is active.
    activity.getCurrentPageFragment().editorClear();
    AnnotationController annotationController = new AnnotationController(editor, epubManager, page);
    annotationController.load();

    DisplayUtils.lockOrientation(activity);
  }

  @Override
  public void hideEditor() {
    isEditorActive = false;
    showNavigation();
    super.hideEditor();
    activity.showToolbarAndButton();
    int page = activity.getCurrentPageFragment().getPageNumber();
    // Writes the per-page PNG files through EPUBUtils before the annotation data is saved.
    EPUBUtils.render(editor, epubManager, page);
    AnnotationController annotationController = new AnnotationController(editor, epubManager, page, activity.getCurrentPageFragment());
    annotationController.save();
    // The page overlay is refreshed only when preview is enabled.
    if (activity.isPreviewEnabled()) {
      activity.getCurrentPageFragment().editorUpdate();
    }

    PanelControllerFactory.getInstance().saveSettings();

    enableScreenRotation();
  }

  @Override
  protected void stopEditor() {
    super.stopEditor();
    // Toggles the mode: while editing it runs hideEditor, and otherwise it runs showEditor.
    if (isEditorActive) {
      hideEditor();
    } else {
      showEditor();
    }
  }

  public void hide() {
    // While editing, the toolbox stays visible. Otherwise it slides down by its own height, which
    // moves it off its resting position.
    if (!isEditing()) {
      layout.animate().translationY(layout.getHeight());
    }
  }

  public boolean isEditing() {
    return isEditorActive;
  }

  public void onPageChanged() {
    // A page change while editing goes through stopEditor, which runs hideEditor. Outside editing,
    // only the selected tool is cleared.
    if (isEditorActive) {
      stopEditor();
    } else {
      editor.clearTool();
    }
  }

  private void zoomOut() {
    activity.getCurrentPageFragment().zoomOut();
  }

  public void show() {
    layout.animate().translationY(0);
  }

  private void enableScreenRotation() {
    // UNSPECIFIED lets the system pick the orientation again, which undoes the lock taken in
    // showEditor.
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }

  private void showNavigation() {
    activity.showNavigationController();
  }

  private void hideNavigation() {
    activity.hideNavigationController();
  }
}
