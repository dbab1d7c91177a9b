/*
 * Context decorator that turns each coordinate translation into a pure scale by subtracting the
 * wrapped context's translation of zero. It is used for Bezier point data stored relative to the
 * shape frame.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.bezier;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.ContextWrapper;

/**
 * Wrapper context to scale coordinate to the size of segment.
 * 
 */
public class ScaleContextWrapper extends ContextWrapper {

	public ScaleContextWrapper(final Context context) {
		super(context);
	}

	@Override
	public float translateToBookX(final float x) {
		// Example: if the wrapped context maps x to 2x + 10, this returns (2x + 10) - 10 = 2x, so
		// an offset keeps its scaled size but loses the origin shift; the other three methods work
		// the same way.
		return super.translateToBookX(x) - super.translateToBookX(0);
	}

	@Override
	public float translateToBookY(final float y) {
		return super.translateToBookY(y) - super.translateToBookY(0);
	}

	@Override
	public float translateToDeviceX(final float xBook) {
		return super.translateToDeviceX(xBook) - super.translateToDeviceX(0);
	}

	@Override
	public float translateToDeviceY(final float yBook) {
		return super.translateToDeviceY(yBook) - super.translateToDeviceY(0);
	}
}
