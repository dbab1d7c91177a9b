/*
 * Lets a shape accept a Visitor and dispatch to its visit methods.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

public interface Visitable {
    void accept(Visitor visitor);
}
