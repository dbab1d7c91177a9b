/*
 * Whether a line shape keeps one straight segment or collects several curves.
 */
package com.welvitia.reader.annotations.shape;

public enum LineForm {
    LINE, CURVE
}
