/*
 * Wraps a context so that every translation subtracts the translated zero and keeps only the
 * scale. With a mapping x→2x+10, the wrapper yields 2x.
 */
package com.welvitia.reader.annotations.converter.impl.bezier;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.ContextWrapper;

public class ScaleContextWrapper extends ContextWrapper {

	public ScaleContextWrapper(Context context) {
		super(context);
	}

	@Override
	public float translateToBookX(float x) {
		return super.translateToBookX(x)-super.translateToBookX(0);
	}

	@Override
	public float translateToBookY(float y) {
		return super.translateToBookY(y)-super.translateToBookY(0);
	}

	@Override
	public float translateToDeviceX(float x) {
		return super.translateToDeviceX(x)-super.translateToDeviceX(0);
	}

	@Override
	public float translateToDeviceY(float y) {
		return super.translateToDeviceY(y)-super.translateToDeviceY(0);
	}
}
