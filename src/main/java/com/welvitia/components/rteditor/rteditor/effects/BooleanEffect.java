package com.welvitia.components.rteditor.rteditor.effects;

import android.text.Spannable;
import android.text.Spanned;

import com.welvitia.components.rteditor.rteditor.utils.Selection;

import java.util.ArrayList;
import java.util.List;

/**
 * Effect that is on or off over a range of text (bold, underline, ...), held by spans that
 * newSpan makes and isEffectSpan recognises. Turning it on covers the selection with one span,
 * merged with the spans it touches; turning it off removes it from the selection and keeps it on
 * both sides. A bare cursor changes nothing.
 *
 * @param <S> The class of the spans
 */
abstract class BooleanEffect<S> extends Effect<Boolean> {

    private final Class<S> spanClass;

    BooleanEffect(Class<S> spanClass) {
        this.spanClass = spanClass;
    }

    abstract S newSpan();

    boolean isEffectSpan(S span) {
        return true;
    }

    @Override
    public void applyToSelection(Spannable text, Selection selection, Boolean value) {
        if (selection.isEmpty()) {
            return;
        }
        int start = selection.start();
        int end = selection.end();
        boolean on = Boolean.TRUE.equals(value);
        int newStart = start;
        int newEnd = end;
        for (S span : spans(text, selection)) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            text.removeSpan(span);
            if (on) {
                newStart = Math.min(newStart, spanStart);
                newEnd = Math.max(newEnd, spanEnd);
            } else {
                if (spanStart < start) {
                    text.setSpan(newSpan(), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                if (spanEnd > end) {
                    text.setSpan(newSpan(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
        if (on) {
            text.setSpan(newSpan(), newStart, newEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    @Override
    public boolean existsInSelection(Spannable text, Selection selection) {
        for (S span : spans(text, selection)) {
            if (covers(selection, text.getSpanStart(span), text.getSpanEnd(span))) {
                return true;
            }
        }
        return false;
    }

    /** The effect's spans that touch the selection, its ends included. */
    private List<S> spans(Spanned text, Selection selection) {
        List<S> spans = new ArrayList<>();
        for (S span : text.getSpans(selection.start(), selection.end(), spanClass)) {
            if (isEffectSpan(span)) {
                spans.add(span);
            }
        }
        return spans;
    }
}
