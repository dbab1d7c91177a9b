/*
 * Two constant action values, CLOSE and CAPTURE, carrying no data.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm;

public enum Action {
    CLOSE,
    CAPTURE
}
