/*
 * Whether a line shape keeps one straight segment or accumulates a curve.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

public enum LineForm {
    LINE,
    CURVE
}
