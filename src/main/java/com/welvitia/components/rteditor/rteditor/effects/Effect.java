package com.welvitia.components.rteditor.rteditor.effects;

import android.text.Spannable;

import com.welvitia.components.rteditor.rteditor.utils.Selection;

/**
 * Something an RTEditText applies to the selected part of its text (bold, a link, ...), held by
 * spans. The instances are in Effects.
 *
 * @param <T> The type of the value given when applying the effect (on/off, a URL, ...)
 */
public abstract class Effect<T> {

    public abstract void applyToSelection(Spannable text, Selection selection, T value);

    public abstract boolean existsInSelection(Spannable text, Selection selection);

    /**
     * Whether a span over [spanStart, spanEnd] covers part of the selection; for a bare cursor,
     * whether it covers the character before the cursor (text typed there takes the effect).
     */
    static boolean covers(Selection selection, int spanStart, int spanEnd) {
        if (selection.isEmpty()) {
            return spanStart < selection.start() && selection.start() <= spanEnd;
        }
        return spanStart < selection.end() && spanEnd > selection.start();
    }
}
