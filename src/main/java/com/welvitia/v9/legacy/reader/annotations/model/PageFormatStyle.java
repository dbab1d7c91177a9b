/*
 * Page layouts that pair an orientation with a left, right, single or double page, plus NONE.
 */
package com.welvitia.v9.legacy.reader.annotations.model;

public enum PageFormatStyle {
    PORTRAIT_LEFT, PORTRAIT_RIGHT, PORTRAIT_SINGLE, LANDSCAPE_SINGLE, LANDSCAPE_DOUBLE, NONE
}
