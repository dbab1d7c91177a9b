/*
 * Supplies, in a fixed order, the shape converters that the inherited factory builds into a single
 * chain.
 */
package com.welvitia.reader.annotations.converter.impl.shape;

import com.welvitia.reader.annotations.converter.AbstractChainConverterFactory;
import com.welvitia.reader.annotations.converter.ChainConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the chain of shape converters.
 */
public class ShapeConverterFactory extends AbstractChainConverterFactory {

    @Override
    protected List<ChainConverter> createConverters() {
        // Each link checks only its own part for null, so an entity with several parts set could
        // satisfy more than one check. For that reason, moving a line here may change which shape
        // type such an entity produces.
        List<ChainConverter> result = new ArrayList<ChainConverter>();
        result.add(new PencilConverter());
        result.add(new HighlightConverter());
        result.add(new LineConverter());
        result.add(new TextConverter());
        result.add(new FormConverter());
        result.add(new LinkConverter());
        result.add(new CaptureConverter());
        result.add(new RecordingConverter());
        result.add(new ResourceConverter());
        result.add(new RubberConverter());
        return result;
    }

}
