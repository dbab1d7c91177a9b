package com.welvitia.components.richtextedit.effects;

import android.text.Spannable;

import com.welvitia.components.richtextedit.selection.Selection;

/**
 * Base class for Effects.
 * <br />
 * An Effect is anything that can modify a span of text (bold, italic, etc.) or an entire paragraph
 * (line alignments, etc.) inside a RichTextEdit editor to which Spans can be attached.
 *
 * @param <T> The type of value(s) the Effect modifies
 */
@SuppressWarnings("UnusedDeclaration")
public abstract class Effect<T> {

    public abstract void applyToSelection(Selection selection, Spannable spanned, T value);

    public abstract boolean existsInSelection(Selection selection, Spannable spanned);

    public abstract T valueInSelection(Selection selection, Spannable spanned);

}
