/*
 * Empty base type that the capture, recording and resource wrappers extend.
 */
package com.welvitia.reader.annotations.model;

public abstract class AbstractShapeEntity {

}
