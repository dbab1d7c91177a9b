package com.welvitia.components.richtextedit.selection;

import android.text.Spanned;

/**
 * Range of text selected in a RichTextEdit editor; start is never after end.
 */
public class Selection {

    private final int start;
    private final int end;

    public Selection(int start, int end) {
        this.start = Math.min(start, end);
        this.end = Math.max(start, end);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * The whole paragraphs this selection touches in spanned: from the start of its first
     * paragraph to the end of its last one, line break included, so that a paragraph span
     * (Spannable.SPAN_PARAGRAPH) can be set over it.
     */
    public Selection paragraphFromSpanned(Spanned spanned) {
        String text = spanned.toString();
        int paragraphStart = start == 0 ? 0 : text.lastIndexOf('\n', start - 1) + 1;
        int paragraphEnd = end;
        if (end == paragraphStart || text.charAt(end - 1) != '\n') {
            int lineBreak = text.indexOf('\n', end);
            paragraphEnd = lineBreak < 0 ? text.length() : lineBreak + 1;
        }
        return new Selection(paragraphStart, paragraphEnd);
    }
}
