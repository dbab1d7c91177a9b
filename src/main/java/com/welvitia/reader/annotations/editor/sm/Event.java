/*
 * Non-tool triggers that the state machines use as edge labels.
 */
package com.welvitia.reader.annotations.editor.sm;

public enum Event {
  IDLE, SELECT_SHAPE, SHOW_TEXT_EDITOR, CAPTURE, ROTATE, PREVIEW
}
