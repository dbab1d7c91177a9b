package com.welvitia.reader.annotations.model;

/**
 * Elément annotation de type gomme.
 */
public class RubberEntity extends AbstractBasicEntity {
}
