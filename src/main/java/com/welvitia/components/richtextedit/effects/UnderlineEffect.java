/*
 * Boolean underline effect; SimpleBooleanEffect does the span work, given UnderlineSpan's class.
 */
package com.welvitia.components.richtextedit.effects;

import android.text.style.UnderlineSpan;

/**
 * Underline effect
 * @see Effect
 */
public class UnderlineEffect extends SimpleBooleanEffect<UnderlineSpan> {

    public UnderlineEffect() {
        super(UnderlineSpan.class);
    }

}
