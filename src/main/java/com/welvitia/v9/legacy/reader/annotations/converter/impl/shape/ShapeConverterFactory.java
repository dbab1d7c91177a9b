/*
 * Lists the ten chain links, each keyed to one entity field from pencil to rubber, for the base
 * factory whose create() result ShapeConverter uses as its type chain.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.shape;

import com.welvitia.v9.legacy.reader.annotations.converter.AbstractChainConverterFactory;
import com.welvitia.v9.legacy.reader.annotations.converter.ChainConverter;

import java.util.ArrayList;
import java.util.List;

public class ShapeConverterFactory extends AbstractChainConverterFactory {

    @Override
    protected List<ChainConverter> createConverters() {
        List<ChainConverter> converters = new ArrayList<ChainConverter>();

        // If an entity has more than one of these fields set and the chain tries links in list
        // order, this order decides which shape wins.
        converters.add(new PencilConverter());
        converters.add(new HighlightConverter());
        converters.add(new LineConverter());
        converters.add(new TextConverter());
        converters.add(new FormConverter());
        converters.add(new LinkConverter());
        converters.add(new CaptureConverter());
        converters.add(new RecordingConverter());
        converters.add(new ResourceConverter());
        converters.add(new RubberConverter());

        return converters;
    }
}
