/*
 * Draws a movable, freely resizable translucent region with two accent-colored buttons holding
 * icons: a close button in the top-left corner and a capture button in the bottom-right corner.
 * Both button rectangles are worked out again on every draw from the current frame, the icon
 * bitmap sizes and the padding dimension.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.core.content.ContextCompat;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.util.BitmapCache;
import com.welvitia.v9.legacy.reader.annotations.util.ResourcesUtil;
import com.welvitia.v9.shared.Application;

public class CaptureRegionShape extends Shape {

    private final Paint accentPaint;

    public CaptureRegionShape() {
        // Starting frame is a 300 by 300 square at the origin.
        setFrame(new Rect(0, 0, 300, 300));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(ContextCompat.getColor(Application.getContext(), R.color.capture_background));
        // Android alpha runs from 0 to 255, so 127 is about half opaque. It comes after setColor
        // because setColor would replace it.
        paint.setAlpha(127);
        setCanFreeResize(true);
        setCanMove(true);

        accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        accentPaint.setColor(ContextCompat.getColor(Application.getContext(), R.color.material_color_accent));
    }

    /**
     * Both are reassigned on every onDraw, and stay null until the first draw.
     */
    private Rect capture;
    private Rect close;

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmapClose = BitmapCache.getInstance().get(R.drawable.icon_close_white);
        Bitmap bitmapCapture = BitmapCache.getInstance().get(R.drawable.icon_capture);

        float padding = ResourcesUtil.getDimension(R.dimen.capture_button_large_padding);

        canvas.drawRect(frame, paint);
        canvas.save();
        // The leading unary plus signs have no effect. The box is the icon size plus padding on
        // both sides, so a 24 px icon with 8 px padding gives a 40 by 40 box.
        close = new Rect(frame.left, frame.top,
                + frame.left + bitmapClose.getWidth() + padding * 2,
                + frame.top + bitmapClose.getHeight() + padding * 2);
        // Mirrors the close box at the frame's bottom-right corner.
        capture = new Rect(frame.right - bitmapCapture.getWidth() - padding * 2,
                frame.bottom - bitmapCapture.getHeight() - padding * 2, frame.right, frame.bottom);
        canvas.drawRect(close, accentPaint);
        canvas.drawRect(capture, accentPaint);
        // From here on, coordinates are relative to the frame's top-left corner, so an icon placed
        // at padding sits inside its box. restore undoes this.
        canvas.translate(frame.left, frame.top);
        canvas.drawBitmap(bitmapClose, padding, padding, null);
        // Same placement as the capture box, in frame-local coordinates, inset by padding from the
        // bottom-right.
        canvas.drawBitmap(bitmapCapture, frame.width() - bitmapCapture.getWidth() - padding, frame.height() - bitmapCapture.getHeight() - padding, null);
        canvas.restore();
    }
}
