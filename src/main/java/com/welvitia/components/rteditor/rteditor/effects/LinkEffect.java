package com.welvitia.components.rteditor.rteditor.effects;

import android.text.Spannable;
import android.text.Spanned;

import com.welvitia.components.rteditor.rteditor.spans.LinkSpan;
import com.welvitia.components.rteditor.rteditor.utils.Selection;

/**
 * Link effect: the value is the URL. The selected text gets one LinkSpan with that URL, in place
 * of the links it had (links reaching outside the selection keep their outside part); a null or
 * empty URL only removes the links. A bare cursor changes nothing.
 */
class LinkEffect extends Effect<String> {

    @Override
    public void applyToSelection(Spannable text, Selection selection, String url) {
        if (selection.isEmpty()) {
            return;
        }
        int start = selection.start();
        int end = selection.end();
        for (LinkSpan span : text.getSpans(start, end, LinkSpan.class)) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            if (spanEnd <= start || spanStart >= end) {
                continue;
            }
            text.removeSpan(span);
            if (spanStart < start) {
                text.setSpan(new LinkSpan(span.getURL()), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (spanEnd > end) {
                text.setSpan(new LinkSpan(span.getURL()), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (url != null && !url.isEmpty()) {
            text.setSpan(new LinkSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public boolean existsInSelection(Spannable text, Selection selection) {
        for (LinkSpan span : text.getSpans(selection.start(), selection.end(), LinkSpan.class)) {
            if (covers(selection, text.getSpanStart(span), text.getSpanEnd(span))) {
                return true;
            }
        }
        return false;
    }
}
