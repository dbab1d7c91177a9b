/*
 * Highlighter stroke that carries only the inherited Bezier curves and line style.
 */
package com.welvitia.v9.legacy.reader.annotations.model;

public class HighlightEntity extends AbstractBezierEntity {

    public HighlightEntity() {
    }
}
