/*
 * Marks an object that can be handed a Visitor through accept.
 */
package com.welvitia.reader.annotations.shape;

public interface Visitable {
    void accept(Visitor visitor);
}
