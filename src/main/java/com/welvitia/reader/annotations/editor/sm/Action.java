/*
 * Commands that CaptureContext.onAction turns into close or capture.
 */
package com.welvitia.reader.annotations.editor.sm;

public enum Action {
    CLOSE, CAPTURE
}
