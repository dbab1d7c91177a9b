package com.welvitia.reader.annotations.model;

/**
 * Elément annotation de type crayon.
 */
public class PencilEntity extends AbstractBezierEntity {
}
