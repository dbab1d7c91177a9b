/*
 * Lists the tool kinds that are passed to ShapeProvider.create to obtain a shape.
 */
package com.welvitia.v9.legacy.reader.annotations.tool;

public enum ToolType {
  PENCIL,
  RUBBER,
  HIGHLIGHT,
  TEXT,
  LINE,
  FORM,
  LINK,
  CAPTURE,
  RECORDING,
  RESOURCES,
  REMOVE_ALL,
  ATTACHMENTS
}
