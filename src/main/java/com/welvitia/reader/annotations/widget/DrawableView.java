/*
 * Draws a shape Drawable centred in the view's padded area. It shrinks the shape uniformly when
 * its frame exceeds that area and never enlarges it. The view reports a height of half its given
 * width, whatever the height spec says.
 */
package com.welvitia.reader.annotations.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.shape.Drawable;

/**
 * Basic widget to display a drawable. Canvas transforms are used to display the drawable in the middle of the view.
 *
 */
public class DrawableView extends View {

    private Drawable drawable;

    public DrawableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawableView(Context context) {
        super(context);
        init();
    }

    private void init() {

    }

    public void setDrawable(Drawable drawable) {
        // No redraw is requested here, so the new drawable appears on the next invalidation.
        this.drawable = drawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable != null) {
            canvas.save();
            // Move the origin to the padded content area; the parent rectangle below is used only
            // for its size.
            canvas.translate(getPaddingLeft(), getPaddingTop());
            // A frame that already fits keeps scale 1 and is drawn at its natural size.
            float scale = 1.0f;

            Rect frame = new Rect(drawable.getFrame());
            Rect parent = new Rect(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());

            if (parent.width() < frame.width() || parent.height() < frame.height()) {
                // frameRatio holds the frame's aspect ratio and parentRatio the content area's.
                // The wider-relative side limits the scale. A 400x100 frame in a 200x100 area
                // gives 4 > 2, so the scale is 0.5.
                float frameRatio = frame.width() / frame.height();
                float parentRatio = parent.width() / parent.height();

                if (frameRatio > parentRatio) {
                    scale = parent.width() / frame.width();
                } else {
                    scale = parent.height() / frame.height();
                }
            }

            canvas.scale(scale, scale);
            // Move the frame's top-left corner to the origin, in drawable units.
            canvas.translate(-frame.left, -frame.top);

            // The content area expressed in drawable units under the current scale.
            float newWidth = parent.width() * (1.0f / scale);
            float newHeight = parent.height() * (1.0f / scale);
            // Centres the frame. A 200x100 area with a 400x100 frame at scale 0.5 is 400x200
            // units, so dx is 0 and dy is 50.
            float dx = (newWidth - frame.width()) / 2.0f;
            float dy = (newHeight - frame.height()) / 2.0f;

            canvas.translate(dx, dy);
            drawable.draw(canvas);

            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = parentWidth / 2; // Fixed 2:1 ratio
        setMeasuredDimension(parentWidth, parentHeight);
    }
}
