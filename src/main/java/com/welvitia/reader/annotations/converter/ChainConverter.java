/*
 * One link in a chain: convert tries convertObject and passes the object on to next only when that
 * result is null; null from the last link means no link handled it.
 */
package com.welvitia.reader.annotations.converter;

public abstract class ChainConverter<M, E> {
    protected ChainConverter<M, E> next;

    public void setNext(ChainConverter<M, E> next) {
        this.next = next;
    }

    public M convert(E object) {
        M result = convertObject(object);
        if (result != null) {
            return result;
        }
        if (next != null) {
            return next.convert(object);
        }
        return null;
    }

    protected abstract M convertObject(E object);
}
