/*
 * Enumerates the annotation tools a user can pick, drawing and otherwise.
 */
package com.welvitia.reader.annotations.tool;

public enum ToolType {
    PENCIL, RUBBER, HIGHLIGHT, TEXT, LINE, FORM, LINK, CAPTURE, RECORDING, RESOURCES, REMOVE_ALL, ATTACHMENTS;
}
