package com.welvitia.reader.annotations.model;

/**
 * Objet définissant le format d'une page d'un document.
 */
public enum PageFormatStyle {
    /**
     * Declaration order sets each ordinal(), so reordering the constants changes those values.
     */
    PORTRAIT_LEFT,
    PORTRAIT_RIGHT,
    PORTRAIT_SINGLE,
    LANDSCAPE_SINGLE,
    LANDSCAPE_DOUBLE,
    NONE
}
