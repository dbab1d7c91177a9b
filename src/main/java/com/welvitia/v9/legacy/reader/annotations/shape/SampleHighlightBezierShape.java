/*
 * Highlight preview that draws a sample string from resources, bold, black and centred in the
 * frame, beneath the inherited highlight stroke.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.shared.Application;

public class SampleHighlightBezierShape extends HighlightBezierShape {

    private final Paint textPaint;
    private final String sampleText;

    public SampleHighlightBezierShape() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        // The size is in pixels and is not scaled for screen density.
        textPaint.setTextSize(70);
        textPaint.setFakeBoldText(true);
        sampleText = Application.getContext().getString(R.string.panel_sample_text);

        setUseClip(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text goes first so the highlight stroke paints over it.
        drawText(canvas);
        super.onDraw(canvas);
    }

    private void drawText(Canvas canvas) {
        final float offsetX = frame.width() / 2.0f;
        // The ascent is negative and the descent positive, so subtracting their half-sum centres
        // the glyphs: an ascent of -65 and a descent of 17 shift the baseline down by 24.
        final float offsetY = frame.height() / 2.0f - (textPaint.descent() + textPaint.ascent()) / 2.0f;

        canvas.save();
        canvas.translate(frame.left, frame.top);
        canvas.drawText(sampleText, offsetX, offsetY, textPaint);
        canvas.restore();
    }
}
