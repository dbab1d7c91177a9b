/*
 * Which ends of a line get an arrowhead: none, both, start or end.
 */
package com.welvitia.reader.annotations.shape;

public enum LineArrow {
    NONE, BOTH, START, END
}
