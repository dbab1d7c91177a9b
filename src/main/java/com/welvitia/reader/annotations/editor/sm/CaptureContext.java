/*
 * Context for the capture editor. It takes its viewport from the CaptureEditor and maps Action
 * commands to capture and stop calls; every other call keeps the AbstractContext defaults.
 */
package com.welvitia.reader.annotations.editor.sm;

import com.welvitia.reader.annotations.editor.CaptureEditor;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.shape.Shape;

public class CaptureContext extends AbstractContext {

  private CaptureEditor editor;

  public CaptureContext(CaptureEditor editor) {
    this.editor = editor;
  }

  @Override
  public Rect getViewPort() {
    return editor.getViewPort();
  }

  @Override
  public void onAction(Object action) {
    if (action == Action.CLOSE) {
      editor.stopEditor();
    } else if (action == Action.CAPTURE) {
      Shape shape = getActiveShape();
      // If there is no active shape, CAPTURE does nothing and the editor stays open.
      if (shape != null) {
        editor.capture(shape.getFrame());
        editor.stopEditor();
      }
    }
  }
}
