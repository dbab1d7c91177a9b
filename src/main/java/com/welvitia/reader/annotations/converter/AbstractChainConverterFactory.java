/*
 * Chains converters: create links each converter in createConverters to the next one in list order
 * and returns the first, cast to the caller's type. An empty list makes get(0) throw
 * IndexOutOfBoundsException.
 */
package com.welvitia.reader.annotations.converter;

import java.util.List;

public abstract class AbstractChainConverterFactory {
    public <T extends ChainConverter> T create() {
        List<ChainConverter> converters = createConverters();
        for (int i = 0; i < converters.size() - 1; i++) {
            converters.get(i).setNext(converters.get(i + 1));
        }
        return (T) converters.get(0);
    }

    protected abstract List<ChainConverter> createConverters();
}
