/*
 * Builds the effect objects that toolbars send and that RTManager checks. They are built once,
 * when the class loads, and the same objects serve every editor. The boolean effects are
 * BooleanEffect subclasses that only say which span to make and, for bold and italic, which spans
 * count. They hold no state that changes after construction.
 */
package com.welvitia.components.rteditor.rteditor.effects;

import android.graphics.Typeface;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

/**
 * The effects an RTEditText applies. The boolean ones take true to turn the effect on over the
 * selection and false to turn it off; LINK takes the URL.
 */
public class Effects {

    /**
     * Spans are matched by exact style. So a StyleSpan made with Typeface.BOLD_ITALIC counts as
     * neither BOLD nor ITALIC, and turning bold off over it leaves it in place.
     */
    public static final Effect<Boolean> BOLD = style(Typeface.BOLD);

    public static final Effect<Boolean> ITALIC = style(Typeface.ITALIC);

    /**
     * isEffectSpan is not overridden here, so every UnderlineSpan touching the selection counts,
     * whatever made it.
     */
    public static final Effect<Boolean> UNDERLINE = new BooleanEffect<UnderlineSpan>(UnderlineSpan.class) {
        @Override
        UnderlineSpan newSpan() {
            return new UnderlineSpan();
        }
    };

    public static final Effect<Boolean> STRIKETHROUGH = new BooleanEffect<StrikethroughSpan>(StrikethroughSpan.class) {
        @Override
        StrikethroughSpan newSpan() {
            return new StrikethroughSpan();
        }
    };

    public static final Effect<Boolean> SUPERSCRIPT = new BooleanEffect<SuperscriptSpan>(SuperscriptSpan.class) {
        @Override
        SuperscriptSpan newSpan() {
            return new SuperscriptSpan();
        }
    };

    public static final Effect<Boolean> SUBSCRIPT = new BooleanEffect<SubscriptSpan>(SubscriptSpan.class) {
        @Override
        SubscriptSpan newSpan() {
            return new SubscriptSpan();
        }
    };

    public static final Effect<String> LINK = new LinkEffect();

    private Effects() {
    }

    /** Bold or italic: StyleSpans of that Typeface style only. */
    private static Effect<Boolean> style(final int style) {
        // The anonymous class captures style, so each call makes a separate effect that makes and
        // matches only that style.
        return new BooleanEffect<StyleSpan>(StyleSpan.class) {
            @Override
            StyleSpan newSpan() {
                return new StyleSpan(style);
            }

            @Override
            boolean isEffectSpan(StyleSpan span) {
                return span.getStyle() == style;
            }
        };
    }
}
