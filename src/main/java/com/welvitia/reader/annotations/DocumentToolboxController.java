/*
 * Shows and hides a toolbox layout by animating its height, while starting or stopping the editor
 * and refreshing the editor view. An ObjectAnimator drives the private AnimationTarget, which
 * writes each animated value into the layout's RelativeLayout height. The full height is recorded
 * on the first hide and is reused for every later show and hide.
 */
package com.welvitia.reader.annotations;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvitia.reader.annotations.editor.Editor;
import com.welvitia.reader.annotations.widget.DocumentEditorView;

public class DocumentToolboxController extends AbstractToolboxController {
  protected DocumentEditorView editorView;
  protected ObjectAnimator animator;
  protected AnimationTarget animationTarget;
  protected Activity activity;
  private int savedLayoutHeight;

  public DocumentToolboxController(Activity activity, Editor editor, ToolPanelController ToolPanelController, View layout, DocumentEditorView view) {
    super(editor, ToolPanelController, layout);
    this.activity = activity;
    this.editorView = view;
    this.animationTarget = new AnimationTarget();
    // The property name "height" is resolved to AnimationTarget.setHeight by reflection, so
    // renaming that setter stops the animation. The starting values are replaced before each
    // start.
    this.animator = ObjectAnimator.ofFloat(animationTarget, "height", 0.0f, 1.0f);
    // Uses the default duration of the layout's view animator, so this animation runs as long as
    // other view animations on the layout.
    this.animator.setDuration(layout.animate().getDuration());
  }

  public void show() {
    showEditor();
    // Cancels any hide in progress so that two animations do not write the height at once.
    animator.cancel();
    // savedLayoutHeight is captured on the first hide(). Before any hide() the layout keeps its
    // own size, so there is nothing to animate.
    if (savedLayoutHeight != 0) {
      animator.setFloatValues(0.0f, savedLayoutHeight);
      animator.start();
    }
    editorView.update();  
  }
  
  public void hide() {
    animator.cancel();
    if (savedLayoutHeight == 0) {
      // Recorded only once, so a hide started mid-animation keeps the full size. For example, a
      // first hide at 300 px stores 300, and a later hide at 150 px still animates from 300.
      savedLayoutHeight = layout.getHeight();
    }
    animator.setFloatValues(savedLayoutHeight, 0.0f);
    animator.start();
    stopEditor();
  }
  
  private class AnimationTarget {
    public void setHeight(float h) {
      // The layout must sit in a RelativeLayout, or this cast throws.
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)layout.getLayoutParams();
      lp.height = (int)h;
      layout.setLayoutParams(lp);
    }
  }

}
