/*
 * Draws a note-like background chosen by the shape's filling color, with a pin bitmap centered on
 * its top edge. A static map, built once when the class loads, turns resolved filling colors into
 * drawable ids. A filling color that is not in the map draws nothing at all, not even the pin.
 * Building the map needs the application context to be available when the class loads.
 */
package com.welvitia.reader.annotations.shape.frame;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.util.Pair;

import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.panel.PaletteHolder;
import com.welvitia.reader.annotations.shape.TextShape;
import com.welvitia.reader.annotations.util.BitmapCache;

import java.util.HashMap;
import java.util.Map;

public class PostInFrame extends AbstractFrame {
    private static final Map<Integer, Integer> COLOR_MAP;

    static {
        // Keys are resolved color ints, not resource ids, so getBackground can match the shape's
        // actual filling color. If two entries resolve to the same color, the later entry's
        // drawable wins.
        COLOR_MAP = new HashMap<>();

        Resources resources = Application.getContext().getResources();
        for (Pair<Integer, Integer> entry : PaletteHolder.SHORT_FRAME)
            COLOR_MAP.put(resources.getColor(entry.first), entry.second);
    }

    private Bitmap pin;

    public PostInFrame(TextShape shape) {
        super(shape);

        this.initPin();
    }

    private void initPin() {
        // updateFrame first runs from the superclass constructor, while this field is still null.
        // That is why both the constructor and updateFrame go through this lazy load.
        if (this.pin == null) this.pin = BitmapCache.getInstance().get(R.drawable.ic_frame_post_pin);
    }

    @Override
    public void updateFrame() {
        super.updateFrame();

        this.initPin();

        // The top inset equals the pin's height so the pin fits above the content. A shape frame
        // of 0,0,300,400 with a 40-pixel pin gives 15,40,275,375.
        this.frame.set(
                this.frame.left + 15.0F,
                this.frame.top + this.pin.getHeight(),
                this.frame.right - 25.0F,
                this.frame.bottom - 25.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap background = getBackground(this.shape.getFillingColor());

        if (background == null) return;

        Rect shapeFrame = this.shape.getFrame();

        // The tint set by setFillingColor is removed for this draw so the background bitmap keeps
        // its own colors. It is restored afterwards so later draws and color changes still see it.
        ColorFilter filter = this.fillingPaint.getColorFilter();
        this.fillingPaint.setColorFilter(null);

        canvas.drawBitmap(background, null, shapeFrame, this.fillingPaint);

        // A frame from 100 to 400 (300 wide) with a 40-wide pin gives pinX = 100 + 130 = 230.
        float pinX = shapeFrame.left + (shapeFrame.width() - this.pin.getWidth()) / 2;
        float pinY = shapeFrame.top;

        canvas.drawBitmap(this.pin, pinX, pinY, null);

        this.fillingPaint.setColorFilter(filter);
    }

    private Bitmap getBackground(int fillingColor) {
        // The match is on the exact int, so a color that differs only in alpha finds no
        // background.
        Integer id = COLOR_MAP.get(fillingColor);

        if (id != null) return BitmapCache.getInstance().get(id);

        return null;
    }
}
