/*
 * Builds a chain of responsibility: subclasses supply converters in order, and create links each
 * one to the next and returns the first.
 */
package com.welvitia.v9.legacy.reader.annotations.converter;

import java.util.List;

public abstract class AbstractChainConverterFactory {
    protected abstract List<ChainConverter> createConverters();

    @SuppressWarnings("unchecked")
    public <T extends ChainConverter> T create() {
        List<ChainConverter> converters = createConverters();

        // Example: [A, B, C] gives A to B to C; an empty list makes get(0) throw.
        for (int i = 0; i < converters.size() - 1; i++) {
            ChainConverter converter = converters.get(i);
            converter.setNext(converters.get(i + 1));
        }

        return (T) converters.get(0);
    }
}
