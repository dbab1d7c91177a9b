/*
 * Passes an entity along a linked chain until some converter returns a non-null model.
 */
package com.welvitia.v9.legacy.reader.annotations.converter;

public abstract class ChainConverter<M, E> {
    protected ChainConverter<M, E> next;

    public void setNext(ChainConverter<M, E> next) {
        this.next = next;
    }

    public M convert(E entity) {
        M model = convertObject(entity);
        // Null means "not handled here", so a converter cannot return null as a real result.
        if (model != null)
            return model;

        if (next != null)
            return next.convert(entity);

        return null;
    }

    protected abstract M convertObject(E entity);
}
