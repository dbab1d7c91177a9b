/*
 * Boolean strike-through effect; SimpleBooleanEffect does the span work, given the
 * StrikethroughSpan class.
 */
package com.welvitia.components.richtextedit.effects;

import android.text.style.StrikethroughSpan;

/**
 * Strike-through effect
 * @see Effect
 */
public class StrikethroughEffect extends SimpleBooleanEffect<StrikethroughSpan> {

    public StrikethroughEffect() {
        super(StrikethroughSpan.class);
    }
}
