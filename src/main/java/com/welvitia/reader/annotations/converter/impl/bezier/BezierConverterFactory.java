/*
 * Supplies the three segment handlers for decoding stored Bézier curves. Every handler shares one
 * converter service and one context.
 */
package com.welvitia.reader.annotations.converter.impl.bezier;

import com.welvitia.reader.annotations.converter.AbstractChainConverterFactory;
import com.welvitia.reader.annotations.converter.ChainConverter;
import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.ConverterService;

import java.util.ArrayList;
import java.util.List;

public class BezierConverterFactory extends AbstractChainConverterFactory {

	protected final ConverterService service;
	protected final Context context;

	public BezierConverterFactory(ConverterService service, Context context) {
		this.service = service;
		this.context = context;
	}

	@Override
	protected List<ChainConverter> createConverters() {
		// Each handler accepts a pair only when its own point list is non-null, so the order
		// cubic, line, quad only matters if an entity holds more than one list.
		List<ChainConverter> converters = new ArrayList<>();
		converters.add(new AddCubicCurveConverter(service, context));
		converters.add(new AddLineConverter(service, context));
		converters.add(new AddQuadCurveConverter(service, context));
		return converters;
	}
}
