/*
 * Aligns paragraphs with AlignmentSpan.Standard spans and reads the alignment from the first such
 * span overlapping the selection. Before a new alignment is written, the selection is replaced by
 * the one paragraphFromSpanned returns, and every alignment span overlapping it is removed.
 */
package com.welvitia.components.richtextedit.effects;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.AlignmentSpan;

import com.welvitia.components.richtextedit.selection.Selection;

/**
 * Line alignment effect
 * @see Effect
 */
public class LineAlignmentEffect extends Effect<Layout.Alignment> {

    @Override
    public boolean existsInSelection(Selection selection, Spannable spanned) {
        // True exactly when at least one alignment span overlaps the selection.
        return valueInSelection(selection, spanned) != null;
    }

    @Override
    public Layout.Alignment valueInSelection(Selection selection, Spannable spanned) {
        AlignmentSpan.Standard[] alignmentSpans = _getAlignmentSpans(spanned, selection);
        if(alignmentSpans.length > 0){
            // When several spans overlap, the first one getSpans returns decides the value.
            return alignmentSpans[0].getAlignment();
        }
        return null;
    }

    @Override
    public void applyToSelection(Selection selection, Spannable spanned, Layout.Alignment value) {
        // A null value leaves the text and its existing alignment unchanged.
        if(value == null){
            return;
        }
        selection = selection.paragraphFromSpanned(spanned);

        AlignmentSpan.Standard[] alignmentSpans = _getAlignmentSpans(spanned, selection);
        // Removing the old spans first leaves only the new span, so valueInSelection then reads
        // the new value.
        for(AlignmentSpan.Standard alignment : alignmentSpans){
            spanned.removeSpan(alignment);
        }

        AlignmentSpan.Standard spanItem = new AlignmentSpan.Standard(value);
        // Android rejects a SPAN_PARAGRAPH span whose ends do not fall on paragraph boundaries, so
        // the range must be a whole paragraph.
        spanned.setSpan(spanItem, selection.getStart(), selection.getEnd(),
                Spannable.SPAN_PARAGRAPH);
    }

    /**
     * Returns every alignment span overlapping start..end, or an empty array when there are none.
     */
    private static AlignmentSpan.Standard[] _getAlignmentSpans(Spannable spanned, Selection selection) {
        return spanned.getSpans(selection.getStart(), selection.getEnd(), AlignmentSpan.Standard.class);
    }
}
