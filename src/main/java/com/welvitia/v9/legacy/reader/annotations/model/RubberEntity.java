/*
 * Extends AbstractBasicEntity directly, so it carries no line style or curves.
 */
package com.welvitia.v9.legacy.reader.annotations.model;

public class RubberEntity extends AbstractBasicEntity {

    public RubberEntity() {
    }
}
