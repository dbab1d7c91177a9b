/*
 * Base for annotation editors: it draws shapes onto a canvas moved by the viewport offset and
 * feeds touch and scale input into a touch state machine that does the actual editing. Subclasses
 * must assign context and stateMachine before render, touch, tool or preview calls, since these
 * use them without null checks. Touch input is shifted by the negative of viewPortTranslate, so
 * the state machine and shapes work in viewport-local coordinates, matching the translation
 * applied in render. The optional listener is told about repaint requests and about edit mode
 * being switched on or off.
 */
package com.welvitia.reader.annotations.editor;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.welvitia.reader.annotations.editor.sm.AbstractTouchStateMachine;
import com.welvitia.reader.annotations.editor.sm.Context;
import com.welvitia.reader.annotations.editor.sm.Event;
import com.welvitia.reader.annotations.editor.sm.OnUpdateListener;
import com.welvitia.reader.annotations.editor.sm.ResizeType;
import com.welvitia.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.shape.BorderShape;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.util.MatrixUtils;

public abstract class AbstractEditor {

    protected AbstractTouchStateMachine stateMachine;
    protected Context context;

    /**
     * Viewport in local coordinates: setViewPort moves it so its left-top becomes the origin, and
     * keeps the original left-top in viewPortTranslate.
     */
    protected Rect viewPort = new Rect();

    protected Point viewPortTranslate = new Point();

    private boolean useClip;

    protected boolean enable;

    protected OnUpdateListener onUpdateListener;

    private BorderShape borderShape;
    protected boolean previewMode;

    public AbstractEditor() {
        setUseClip(true);
        borderShape = new BorderShape();
    }

    public void setUseClip(boolean useClip) {
        this.useClip = useClip;
    }

    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
    }

    /**
     * The save/restoreToCount pair keeps the translation and clip from leaking onto the caller's
     * canvas. Drawing order puts stored shapes first, then the active shape's border, then the
     * state machine's own overlay on top.
     */
    public void render(Canvas canvas) {
        int save = canvas.save();
        canvas.translate(viewPortTranslate.x,viewPortTranslate.y);
        if (useClip)
            canvas.clipRect(viewPort);
        renderShapes(canvas);
        renderActiveShape(canvas);
        stateMachine.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    public void renderShapes(Canvas canvas){
    }

    /**
     * One BorderShape is reused for each frame, taking the active shape's angle and frame so the
     * outline follows rotation.
     */
    protected void renderActiveShape(Canvas canvas){
        Shape shape = context.getActiveShape();

        if (shape != null) {
            borderShape.setAngle(shape.getAngle());
            borderShape.setFrame(shape.getFrame());
            borderShape.draw(canvas);
        }
    }

    /**
     * A history-free copy is offset instead of the caller's event, so the caller still sees screen
     * coordinates. The copy is recycled once processing returns, and returning true keeps the
     * gesture's later events arriving here.
     */
    public boolean onTouchEvent(MotionEvent event) {
        MotionEvent event2 = MotionEvent.obtainNoHistory(event);
        event2.offsetLocation(-viewPortTranslate.x,-viewPortTranslate.y);
        TouchEvent touchEvent = new TouchEvent(event2);
        processTouchEvent(event, touchEvent);
        event2.recycle();
        return true;
    }

    /**
     * The raw event decides pointer id and action, while touchEvent carries the viewport-local
     * coordinates.
     */
    protected void processTouchEvent(MotionEvent event, TouchEvent touchEvent) {
        // Only gestures whose first pointer has id 0 are handled
        if (event.getPointerId(0) != 0) return;
        // getAction is not masked, so pointer-down and pointer-up of extra fingers carry index
        // bits, match no case and are dropped; cancel is not handled either.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stateMachine.onPointerDown(touchEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                stateMachine.onPointerMove(touchEvent);
                break;
            case MotionEvent.ACTION_UP:
                stateMachine.onPointerUp(touchEvent);
                break;
        }
    }

    /**
     * The tool object itself is posted as the state machine event, then listeners learn that edit
     * mode is on.
     */
    public void selectTool(Object tool) {
        stateMachine.postEvent(tool);
        fireOnEditModeOn();
    }

    protected void fireOnEditModeOn() {
        if (onUpdateListener != null) {
            onUpdateListener.onEditModeOn();
        }
    }



    /**
     * Pinch scaling: begin switches the state machine to centre-anchored resizing, each step
     * forwards the scale factor, and end posts SELECT_SHAPE.
     */
    private ScaleGestureDetector.OnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener(){

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return stateMachine.onScale(detector.getScaleFactor());
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            stateMachine.postEvent(ResizeType.CENTER);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            stateMachine.postEvent(Event.SELECT_SHAPE);
        }


    };

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        invalidate();
    }

    public Rect getViewPort() {
        return viewPort;
    }

    public void setViewPort(Rect viewPort) {
        // The translate is read before the copy is offset, so it holds the given viewport's
        // left-top.
        this.viewPortTranslate = viewPort.getLeftTop();
        this.viewPort = new Rect(viewPort);
        this.viewPort.offset(viewPortTranslate.opposite());
        invalidate();
    }

    public void invalidate() {
        if (onUpdateListener != null)
            onUpdateListener.invalidate();
    }

    public Point getViewPortTranslate() {
        return viewPortTranslate;
    }

    /**
     * Centring uses the local viewport, which is the same space shapes are drawn in after render's
     * translation.
     */
    public void centerShape(Shape shape) {
        Rect frame = shape.getFrame();
        shape.transform(MatrixUtils.centerRect(viewPort, frame));
    }

    public boolean isPreviewMode() {
        return previewMode;
    }

    /**
     * Turning preview off goes through clearTool, so the state machine goes idle and listeners
     * hear edit mode off.
     */
    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
        if (previewMode){
            stateMachine.postEvent(Event.PREVIEW);
        }else{
            clearTool();
        }
    }

    public void clearTool() {
        stateMachine.postEvent(Event.IDLE);
        fireOnEditModeOff();
    }


    public void clear(){}


    protected void fireOnEditModeOff() {
        if (onUpdateListener != null) {
            onUpdateListener.onEditModeOff();
        }
    }
}
