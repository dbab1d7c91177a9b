/*
 * Toolbox controller that adds nothing of its own and only passes the editor, panel controller and
 * layout to its parent.
 */
package com.welvitia.reader.annotations;

import android.view.View;

import com.welvitia.reader.annotations.editor.Editor;

public class ComparatorToolboxController extends AbstractToolboxController {

  public ComparatorToolboxController(Editor editor, ToolPanelController ToolPanelController, View layout) {
    super(editor, ToolPanelController, layout);
  }

}
