package com.welvitia.reader.annotations.model;

/**
 * Elément annotation de type surligneur.
 */
public class HighlightEntity extends AbstractBezierEntity {
}
