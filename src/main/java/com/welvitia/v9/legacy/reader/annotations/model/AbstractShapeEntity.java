/*
 * Empty base type shared by the capture, recording and resource wrappers.
 */
package com.welvitia.v9.legacy.reader.annotations.model;

public abstract class AbstractShapeEntity {

    public AbstractShapeEntity() {
    }
}
