/*
 * Shows a captured bitmap, looked up through CaptureService for the stored capture entity and
 * scaled into the shape's frame, and reports CAPTURE as its tool type.
 */
package com.welvitia.reader.annotations.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welvitia.reader.annotations.CaptureService;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.tool.ToolType;

public class CaptureShape extends Shape {

    /* Field: captureEntity */
    protected CaptureItemEntity captureEntity;

    /**
     * Gets the capture entity.
     *
     * @return the capture entity
     */
    public CaptureItemEntity getCaptureEntity() {
        return captureEntity;
    }

    /**
     * Sets the capture entity.
     *
     * @param captureEntity the new capture entity
     */
    public void setCaptureEntity(CaptureItemEntity captureEntity) {
        this.captureEntity = captureEntity;
        // The frame is sized from the bitmap only while it is still empty, so a frame set earlier
        // is kept; a null entity or missing bitmap leaves it empty.
        if (frame.isEmpty() && captureEntity != null) {
            Bitmap bitmap = CaptureService.getInstance().getBitmap(captureEntity);
            if (bitmap != null) {
                setFrame(new Rect(bitmap.getWidth(), bitmap.getHeight()));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = CaptureService.getInstance().getBitmap(captureEntity);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The source rectangle is built from the bitmap's width and height, and the frame is
            // the destination, so the image is scaled to the frame's current size.
            canvas.drawBitmap(bitmap, new Rect(width, height).toIntRect(), frame, null);
        }
    }

    @Override
    public Object getType() {
        return ToolType.CAPTURE;
    }


}
