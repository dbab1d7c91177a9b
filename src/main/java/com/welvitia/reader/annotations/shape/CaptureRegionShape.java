/*
 * Draws a movable, freely resizable capture region: a half-transparent filled rectangle over the
 * frame, with a close button in its top-left corner and a capture button in its bottom-right
 * corner. Each draw recomputes both button rectangles from the current frame, icon sizes and
 * padding, and stores them in close and capture.
 */
package com.welvitia.reader.annotations.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;

import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.util.BitmapCache;
import com.welvitia.reader.annotations.util.ResourcesUtil;

public class CaptureRegionShape extends Shape {

    /* Field: capture */
    private Rect capture;

    /* Field: close */
    private Rect close;

    /* Field: accentPaint */
    private Paint accentPaint;

    /**
     * Instantiates a new capture region shape.
     */
    public CaptureRegionShape() {
        // Starts as a 300 by 300 region at the origin until it is moved or resized.
        setFrame(new Rect(0.0F, 0.0F, 300.0F, 300.0F));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(ContextCompat.getColor(Application.getContext(), R.color.capture_background));
        // An alpha of 127 out of 255 makes the background about half transparent.
        paint.setAlpha(127);
        setCanFreeResize(true);
        setCanMove(true);

        accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        accentPaint.setColor(ContextCompat.getColor(Application.getContext(), R.color.material_color_accent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap closeIcon = BitmapCache.getInstance().get(R.drawable.icon_close_white);
        Bitmap captureIcon = BitmapCache.getInstance().get(R.drawable.icon_capture);
        float buttonPadding = ResourcesUtil.getDimension(R.dimen.capture_button_large_padding);

        canvas.drawRect(frame, paint);

        canvas.save();

        // Each button box is its icon size plus padding on both sides: a 24-pixel icon with 8
        // padding gives a 40-pixel square anchored to the frame corner.
        close = new Rect(frame.left, frame.top, frame.left + closeIcon.getWidth() + 2 * buttonPadding,
                frame.top + closeIcon.getHeight() + 2 * buttonPadding);

        capture = new Rect(frame.right - captureIcon.getWidth() - 2 * buttonPadding, frame.bottom -
                captureIcon.getHeight() - 2 * buttonPadding, frame.right, frame.bottom);

        canvas.drawRect(close, accentPaint);
        canvas.drawRect(capture, accentPaint);

        // Translating to the frame's top-left lets the icon offsets be given relative to the
        // frame; the restore below undoes this and the earlier save.
        canvas.translate(frame.left, frame.top);

        // Offsetting each icon by the padding places it inside its accent box, matching the box
        // sizes computed above.
        canvas.drawBitmap(closeIcon, buttonPadding, buttonPadding, null);
        canvas.drawBitmap(captureIcon, frame.width() - captureIcon.getWidth() - buttonPadding,
                frame.height() - captureIcon.getHeight() - buttonPadding, null);

        canvas.restore();
    }
}
