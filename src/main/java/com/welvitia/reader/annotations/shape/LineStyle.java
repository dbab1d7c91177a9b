/*
 * Whether a stroke is drawn solid or with a dash pattern.
 */
package com.welvitia.reader.annotations.shape;

public enum LineStyle {
    LINE, DASH
}
