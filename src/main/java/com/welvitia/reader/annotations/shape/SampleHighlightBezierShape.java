/*
 * A highlighter preview. It draws a fixed bold black sample string centred in the frame, then lets
 * HighlightBezierShape paint the highlight stroke. Because the text is drawn first, the highlight
 * lies over it, as on a real page.
 */
package com.welvitia.reader.annotations.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;

/**
 * This specialization of {@link HighlightBezierShape} draws a sample text under the highlight,
 * to illustrate the highlighter.
 */
public class SampleHighlightBezierShape extends HighlightBezierShape {

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String sampleText;

    public SampleHighlightBezierShape() {

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);

        textPaint.setTextSize(70);
        textPaint.setFakeBoldText(true);

        sampleText = Application.getContext().getString(R.string.panel_sample_text);

        setUseClip(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The order matters: drawing the text after super would paint it over the highlight.
        drawText(canvas);
        super.onDraw(canvas);
    }

    private void drawText(Canvas canvas) {
        // Align.CENTER makes x the middle of the text. Ascent is negative, so for ascent -60 and
        // descent 16 the baseline is half the height plus 22, centring the glyphs.
        float xPosition = frame.width() / 2.0f;

        // Position the text vertically-centered
        float yPosition = frame.height()/ 2.0f - (textPaint.descent() + textPaint.ascent()) / 2.0f;

        canvas.save();

        // The text is laid out relative to the frame's top-left corner and then restored.
        canvas.translate(frame.left, frame.top);

        canvas.drawText(sampleText, xPosition, yPosition, textPaint);

        canvas.restore();
    }

}
