/*
 * Supplies the chain converters used to rebuild Bezier segments from pairs of curve entities. Each
 * converter is built with the same service and context, so every step converts points the same
 * way.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.bezier;

import com.welvitia.v9.legacy.reader.annotations.converter.AbstractChainConverterFactory;
import com.welvitia.v9.legacy.reader.annotations.converter.ChainConverter;
import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;

import java.util.ArrayList;
import java.util.List;

public class BezierConverterFactory extends AbstractChainConverterFactory {

    protected final ConverterService service;

    protected final Context context;

    public BezierConverterFactory(final ConverterService service, final Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected List<ChainConverter> createConverters() {
        List<ChainConverter> converters = new ArrayList<ChainConverter>();
        // The list order is cubic, line, quad; the steps differ only in which point list they read
        // from the second entity and which Segment type they build.
        converters.add(new AddCubicCurveConverter(service, context));
        converters.add(new AddLineConverter(service, context));
        converters.add(new AddQuadCurveConverter(service, context));
        return converters;
    }

}
