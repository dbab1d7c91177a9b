/*
 * A text-tool preview. TextShape's own text is hidden, so only its frame is drawn. A fixed bold
 * sample string is then painted centred in the text frame. Because super draws first, the sample
 * appears on top of the frame.
 */
package com.welvitia.reader.annotations.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.geometry.Rect;

/**
 * This specialization of {@link TextShape} draws a sample text in its text frame, as a preview.
 */
public class SampleTextShape extends TextShape {

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String sampleText;

    public SampleTextShape() {

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);

        textPaint.setTextSize(40);
        textPaint.setFakeBoldText(true);

        sampleText = Application.getContext().getString(R.string.panel_sample_text_2);

        setTextVisible(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The frame is drawn first so that the sample text ends up in front of it.
        super.onDraw(canvas);
        drawText(canvas);
    }

    private void drawText(Canvas canvas) {

        // Positions come from the text frame rather than the whole shape frame, so the sample sits
        // inside the text area.
        Rect textFrame = getTextFrame();
        // Align.CENTER makes x the middle of the string. With ascent -40 and descent 10, the
        // baseline falls 15 below the frame's mid-height.
        float xPosition = textFrame.width() / 2.0f;

        // Position the text vertically-centered
        float yPosition = textFrame.height() / 2.0f  - (textPaint.descent() + textPaint.ascent()) / 2.0f;

        canvas.save();

		// Drawing is shifted to the text frame's top-left corner and undone by restore.
		canvas.translate(textFrame.left, textFrame.top);

        canvas.drawText(sampleText, xPosition, yPosition, textPaint);

        canvas.restore();
    }

}
