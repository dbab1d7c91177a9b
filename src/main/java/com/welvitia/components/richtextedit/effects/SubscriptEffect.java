/*
 * Boolean subscript effect; SimpleBooleanEffect does the span work, given SubscriptSpan's class.
 */
package com.welvitia.components.richtextedit.effects;

import android.text.style.SubscriptSpan;

/**
 * Subscript effect
 * @see Effect
 */
public class SubscriptEffect extends SimpleBooleanEffect<SubscriptSpan> {

    public SubscriptEffect() {
        super(SubscriptSpan.class);
    }
}
