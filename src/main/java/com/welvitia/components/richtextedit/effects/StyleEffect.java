package com.welvitia.components.richtextedit.effects;

import android.text.style.StyleSpan;

/**
 * Bold or italic effect, by the android.graphics.Typeface style it is made with (Typeface.BOLD,
 * Typeface.ITALIC); only StyleSpans of that style count.
 * @see Effect
 */
public class StyleEffect extends SimpleBooleanEffect<StyleSpan> {

    private final int style;

    public StyleEffect(int style) {
        super(StyleSpan.class);
        this.style = style;
    }

    @Override
    protected StyleSpan newSpan() {
        return new StyleSpan(style);
    }

    @Override
    protected boolean isEffectSpan(StyleSpan span) {
        return span.getStyle() == style;
    }
}
