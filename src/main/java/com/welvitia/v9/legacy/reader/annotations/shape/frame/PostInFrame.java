/*
 * Draws a background bitmap chosen by the shape's filling colour, with a pin bitmap centred on the
 * top edge. A static table, built once from PaletteHolder.SHORT_FRAME, maps resolved colour values
 * to drawable ids. A fill colour that is not in the table draws nothing at all. The inner frame is
 * inset below the pin's height and in from the other sides.
 */
package com.welvitia.v9.legacy.reader.annotations.shape.frame;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.util.Pair;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.panel.PaletteHolder;
import com.welvitia.v9.legacy.reader.annotations.shape.TextShape;
import com.welvitia.v9.legacy.reader.annotations.util.BitmapCache;
import com.welvitia.v9.shared.Application;

import java.util.HashMap;
import java.util.Map;

public class PostInFrame extends AbstractFrame {

  private static final Map<Integer, Integer> COLOR_MAP = new HashMap<Integer, Integer>();

  static {
    Resources resources = Application.getContext().getResources();
    for (Pair<Integer, Integer> pair : PaletteHolder.SHORT_FRAME) {
      // Keys are resolved colour ints, not resource ids, so a lookup matches only the exact ARGB
      // value the shape reports.
      COLOR_MAP.put(resources.getColor(pair.first), pair.second);
    }
  }

  private Bitmap pin;

  public PostInFrame(TextShape shape) {
    super(shape);
    // The base constructor has already called updateFrame, which loads the pin, so the null check
    // in initPin skips the second load.
    initPin();
  }

  private void initPin() {
    if (pin == null) {
      BitmapCache bitmapCache = BitmapCache.getInstance();
      pin = bitmapCache.get(R.drawable.ic_frame_post_pin);
    }
  }

  @Override
  public void updateFrame() {
    super.updateFrame();
    // Needed because this first runs from the base constructor, when pin is still null.
    initPin();
    // Inset by 15 on the left, the pin's height at the top, and 25 on the right and bottom.
    frame.set(frame.left + 15, frame.top + pin.getHeight(), frame.right - 25, frame.bottom - 25);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int fillingColor = shape.getFillingColor();
    Bitmap background = getBackground(fillingColor);
    if (background != null) {
      Rect frame = shape.getFrame();
      // The fill paint carries the base class's recolouring filter. It is cleared so the
      // background bitmap keeps its own colours, and it is restored after drawing.
      ColorFilter filter = fillingPaint.getColorFilter();
      fillingPaint.setColorFilter(null);
      canvas.drawBitmap(background, null, frame, fillingPaint);

      // Centres the pin horizontally: a frame 300 wide with a pin 40 wide puts the pin at left +
      // 130.
      float centeredX = frame.left + (frame.width() - pin.getWidth()) / 2f;
      float topY = frame.top;
      // Drawn with no paint, so the pin is not tinted.
      canvas.drawBitmap(pin, centeredX, topY, null);
      fillingPaint.setColorFilter(filter);
    }
  }

  private Bitmap getBackground(int fillingColor) {
    Integer res = COLOR_MAP.get(fillingColor);
    if (res != null) {
      return BitmapCache.getInstance().get(res);
    }
    return null;
  }

}
