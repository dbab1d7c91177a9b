package com.welvitia.reader.annotations.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.welvitia.reader.annotations.geometry.Circle;
import com.welvitia.reader.annotations.geometry.CollisionUtils;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Rect;

/**
 * Base of all annotation shapes; frame is the bounds used for drawing, clipping and hit testing.
 */
public abstract class Drawable {

    /* Field: paint */
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /* Field: frame */
    protected Rect frame = new Rect();

    /* Field: angle */
    protected float angle;

    /* Field: useClip */
    private boolean useClip;

    /**
     * Instantiates a new drawable.
     */
    protected Drawable() {
        setUseClip(true);
    }

    /**
     * Sets the use clip.
     *
     * @param useClip if draw with clip
     */
    public void setUseClip(boolean useClip) {
        this.useClip = useClip;
    }

    /**
     * Gets the frame.
     *
     * @return the frame
     */
    public Rect getFrame() {
        return frame;
    }

    /**
     * Sets the frame.
     *
     * @param frame the new frame
     */
    public void setFrame(Rect frame) {
        // Stores the given Rect itself, so later transforms change the caller's object too.
        this.frame = frame;
    }

    /**
     * Intersects.
     *
     * @param circle the circle
     * @return true, if successful
     */
    public boolean intersects(Circle circle) {
        // Uses the unrotated frame; angle plays no part in hit testing.
        return contains(circle.center) || CollisionUtils.isIntersect(circle, frame);
    }

    /**
     * Contains.
     *
     * @param p the point
     * @return true, if successful
     */
    public boolean contains(Point p) {
        return frame.contains(p.x, p.y);
    }

    /**
     * Draw.
     *
     * @param canvas the canvas
     */
    public void draw(Canvas canvas) {
        canvas.save();
        // Rotation is about the frame centre. Together with the clip, restore undoes it so it
        // doesn't carry over to the next shape.
        canvas.rotate(angle, frame.centerX(), frame.centerY());
        if (useClip) {
            canvas.clipRect(frame);
        }
        onDraw(canvas);
        canvas.restore();
    }

    /**
     * On draw.
     *
     * @param canvas the canvas
     */
    protected abstract void onDraw(Canvas canvas);

    /**
     * Transform drawable.
     *
     * @param matrix the matrix
     */
    public void transform(Matrix matrix) {
        matrix.mapRect(frame);
        // Lets subclasses recompute anything derived from the frame size.
        onSizeChanged();
    }

    /**
     * Transform drawable.
     *
     * @param angle the angle
     */
    public void transform(float angle) {
        // Adds to the current angle, unlike setAngle, which replaces it.
        this.angle += angle;
    }

    /**
     * Gets the angle.
     *
     * @return the angle
     */
    public float getAngle() {
        return angle;
    }

    /**
     * Sets the angle.
     *
     * @param angle the new angle
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * On size changed.
     */
    protected void onSizeChanged() {
    }

}
