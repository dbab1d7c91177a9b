package com.welvitia.components.richtextedit.effects;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

import com.welvitia.components.richtextedit.selection.Selection;

/**
 * Typeface effect: the value is a font family name ("serif", "monospace", ...), held by a
 * TypefaceSpan. Applying a family replaces the one the selected text had; null removes it.
 * @see Effect
 */
public class TypefaceEffect extends Effect<String> {

    /**
     * An empty selection changes nothing.
     */
    @Override
    public void applyToSelection(Selection selection, Spannable spanned, String value) {
        int start = selection.getStart();
        int end = selection.getEnd();
        if (start == end) {
            return;
        }
        for (TypefaceSpan span : spanned.getSpans(start, end, TypefaceSpan.class)) {
            int spanStart = spanned.getSpanStart(span);
            int spanEnd = spanned.getSpanEnd(span);
            spanned.removeSpan(span);
            if (spanStart < start) {
                spanned.setSpan(new TypefaceSpan(span.getFamily()), spanStart, start,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (spanEnd > end) {
                spanned.setSpan(new TypefaceSpan(span.getFamily()), end, spanEnd,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        if (value != null) {
            spanned.setSpan(new TypefaceSpan(value), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    @Override
    public boolean existsInSelection(Selection selection, Spannable spanned) {
        return valueInSelection(selection, spanned) != null;
    }

    /**
     * The family of the first selected text that has one (for an empty selection, of the
     * character before the cursor), or null.
     */
    @Override
    public String valueInSelection(Selection selection, Spannable spanned) {
        int start = selection.getStart();
        int end = selection.getEnd();
        for (TypefaceSpan span : spanned.getSpans(start, end, TypefaceSpan.class)) {
            int spanStart = spanned.getSpanStart(span);
            int spanEnd = spanned.getSpanEnd(span);
            if (start == end ? spanStart < start && start <= spanEnd : spanStart < end && spanEnd > start) {
                return span.getFamily();
            }
        }
        return null;
    }
}
