package com.welvitia.components.richtextedit.effects;

import android.text.Spannable;
import android.text.Spanned;

import com.welvitia.components.richtextedit.selection.Selection;

import java.util.ArrayList;
import java.util.List;

/**
 * Effect that is either on or off over a range of text, held by spans of one class (underline,
 * strike-through, ...). Turning it on covers the selection with one span, merged with the spans it
 * touches; turning it off removes it from the selection and keeps it on both sides.
 * <br />
 * The span is made with the class's no-argument constructor, and every span of the class counts;
 * subclasses change both through newSpan and isEffectSpan.
 *
 * @param <S> The class of the spans that hold the effect
 * @see Effect
 */
public class SimpleBooleanEffect<S> extends Effect<Boolean> {

    private final Class<S> spanClass;

    public SimpleBooleanEffect(Class<S> spanClass) {
        this.spanClass = spanClass;
    }

    protected S newSpan() {
        try {
            return spanClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create a " + spanClass.getName(), e);
        }
    }

    protected boolean isEffectSpan(S span) {
        return true;
    }

    /**
     * An empty selection changes nothing.
     */
    @Override
    public void applyToSelection(Selection selection, Spannable spanned, Boolean value) {
        int start = selection.getStart();
        int end = selection.getEnd();
        if (start == end) {
            return;
        }
        boolean on = Boolean.TRUE.equals(value);
        int newStart = start;
        int newEnd = end;
        for (S span : effectSpans(spanned, start, end)) {
            int spanStart = spanned.getSpanStart(span);
            int spanEnd = spanned.getSpanEnd(span);
            spanned.removeSpan(span);
            if (on) {
                newStart = Math.min(newStart, spanStart);
                newEnd = Math.max(newEnd, spanEnd);
            } else {
                if (spanStart < start) {
                    spanned.setSpan(newSpan(), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                if (spanEnd > end) {
                    spanned.setSpan(newSpan(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
        if (on) {
            spanned.setSpan(newSpan(), newStart, newEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    @Override
    public boolean existsInSelection(Selection selection, Spannable spanned) {
        return valueInSelection(selection, spanned);
    }

    /**
     * True when some of the selected text has the effect; for an empty selection, when the
     * character before the cursor has it (text typed there takes it).
     */
    @Override
    public Boolean valueInSelection(Selection selection, Spannable spanned) {
        int start = selection.getStart();
        int end = selection.getEnd();
        for (S span : spanned.getSpans(start, end, spanClass)) {
            if (!isEffectSpan(span)) {
                continue;
            }
            int spanStart = spanned.getSpanStart(span);
            int spanEnd = spanned.getSpanEnd(span);
            if (start == end ? spanStart < start && start <= spanEnd : spanStart < end && spanEnd > start) {
                return true;
            }
        }
        return false;
    }

    /** The effect's spans that touch [start, end]. */
    private List<S> effectSpans(Spanned spanned, int start, int end) {
        List<S> spans = new ArrayList<>();
        for (S span : spanned.getSpans(start, end, spanClass)) {
            if (isEffectSpan(span)) {
                spans.add(span);
            }
        }
        return spans;
    }
}
