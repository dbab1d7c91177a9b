/*
 * Double-dispatch hook: each implementer calls the Visitor overload matching its own class.
 */
package com.welvitia.v9.legacy.reader.annotations.geometry;

public interface Visitable {

    void accept(Visitor visitor);
}
