/*
 * Solid or dashed stroke; LineStyleShape maps DASH to a dash effect.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

public enum LineStyle {
    LINE,
    DASH
}
