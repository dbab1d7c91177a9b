/*
 * Gives access to an annotation editor and its tool panel controller.
 */
package com.welvitia.reader.annotations;

import com.welvitia.reader.annotations.editor.Editor;

public interface GraphicEditor {
    Editor getEditor();
    ToolPanelController getToolPanelController();
}
