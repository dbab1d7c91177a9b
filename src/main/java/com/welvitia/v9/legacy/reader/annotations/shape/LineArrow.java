/*
 * Which ends of a line shape get an arrowhead drawn.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

public enum LineArrow {
    NONE,
    BOTH,
    START,
    END
}
