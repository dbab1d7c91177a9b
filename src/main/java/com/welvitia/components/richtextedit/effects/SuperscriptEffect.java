/*
 * Boolean superscript effect; SimpleBooleanEffect does the span work, given the SuperscriptSpan
 * class.
 */
package com.welvitia.components.richtextedit.effects;

import android.text.style.SuperscriptSpan;

/**
 * Superscript effect
 * @see Effect
 */
public class SuperscriptEffect extends SimpleBooleanEffect<SuperscriptSpan> {

    public SuperscriptEffect() {
        super(SuperscriptSpan.class);
    }
}
