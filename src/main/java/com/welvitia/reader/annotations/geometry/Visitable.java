package com.welvitia.reader.annotations.geometry;

/**
 * Interface implemented by objects which accept visitors.
 */
public interface Visitable {

    /**
     * Accepts a visitor.
     *
     * @param visitor The visitor to accept
     */
    void accept(final Visitor visitor);

}
