/*
 * Base for everything drawn on the annotation canvas. It holds a frame rectangle, a rotation angle
 * in degrees and an anti-aliased paint. draw saves the canvas, rotates it about the frame center,
 * clips it to the frame if useClip is set, calls the subclass's onDraw and restores the canvas.
 * Hit testing and matrix transforms work on the frame unless a subclass overrides them.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.welvitia.v9.legacy.reader.annotations.geometry.Circle;
import com.welvitia.v9.legacy.reader.annotations.geometry.CollisionUtils;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;

public abstract class Drawable {
    protected float angle;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Rect frame = new Rect();
    private boolean useClip;

    {
        setUseClip(true);
    }

    protected Drawable() {
    }

    public void setUseClip(boolean useClip) {
        this.useClip = useClip;
    }

    public Rect getFrame() {
        return frame;
    }

    /**
     * Keeps the caller's Rect itself, so a later transform changes that same object.
     */
    public void setFrame(Rect frame) {
        this.frame = frame;
    }

    /**
     * A hit if the circle's center lies inside the frame or the circle touches it.
     */
    public boolean intersects(Circle circle) {
        return contains(circle.center) || CollisionUtils.isIntersect(circle, frame);
    }

    public boolean contains(Point p) {
        return this.frame.contains(p.x, p.y);
    }

    /**
     * Canvas.rotate takes degrees. Rotation and clipping are undone by restore, so each shape
     * starts from an unchanged canvas.
     */
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate(angle, frame.centerX(), frame.centerY());
        if (useClip) {
            canvas.clipRect(frame);
        }
        onDraw(canvas);
        canvas.restore();
    }

    protected abstract void onDraw(Canvas canvas);

    /**
     * mapRect replaces frame with the bounding box of the mapped rectangle. Subclasses react
     * through onSizeChanged.
     */
    public void transform(Matrix matrix) {
        matrix.mapRect(frame);
        onSizeChanged();
    }

    protected void onSizeChanged() {
    }

    /**
     * Adds to the current angle, while setAngle replaces it: 30 plus 15 gives 45.
     */
    public void transform(float angle) {
        this.angle += angle;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }
}
