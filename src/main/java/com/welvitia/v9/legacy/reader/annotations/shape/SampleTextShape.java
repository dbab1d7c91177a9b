/*
 * Draws a text shape whose frame is painted by TextShape but whose content is one fixed resource
 * string instead of the inherited TextView, which the constructor hides. The string is centred in
 * the text frame with a bold, black, 40-pixel paint.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.shared.Application;

public class SampleTextShape extends TextShape {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String sampleText;

    public SampleTextShape() {
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(40f);
        textPaint.setFakeBoldText(true);
        sampleText = Application.getContext().getString(R.string.panel_sample_text_2);
        setTextVisible(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas);
    }

    private void drawText(Canvas canvas) {
        Rect frame = getTextFrame();
        float textX = frame.width() / 2;
        // Centres the baseline vertically. Ascent is negative, so with ascent -30, descent 8 and
        // height 100 the offset is +11 and the baseline sits at 61.
        float textY = frame.height() / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.save();
        canvas.translate(frame.left, frame.top);
        canvas.drawText(sampleText, textX, textY, textPaint);
        canvas.restore();
    }

}
