/*
 * Shape that shows the bitmap CaptureService returns for its stored capture entity, stretched to
 * fit the frame.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welvitia.v9.legacy.reader.annotations.CaptureService;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;

public class CaptureShape extends Shape {
    protected CaptureItemEntity captureEntity;

    public CaptureItemEntity getCaptureEntity() {
        return captureEntity;
    }

    /**
     * Sizes the frame to the bitmap only while the frame is empty, so a frame that is already set
     * is kept.
     */
    public void setCaptureEntity(CaptureItemEntity captureEntity) {
        this.captureEntity = captureEntity;
        if (frame.isEmpty() && captureEntity != null) {
            Bitmap bitmap = CaptureService.getInstance().getBitmap(captureEntity);
            if (bitmap != null) {
                setFrame(new Rect(bitmap.getWidth(), bitmap.getHeight()));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Looks up the bitmap on every draw and scales all of it into frame. Nothing is drawn if
        // no bitmap comes back.
        Bitmap bitmap = CaptureService.getInstance().getBitmap(captureEntity);
        if (bitmap != null) {
            Rect rect = new Rect(bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, rect.toIntRect(), frame, null);
        }
    }

    @Override
    public Object getType() {
        return ToolType.CAPTURE;
    }
}
