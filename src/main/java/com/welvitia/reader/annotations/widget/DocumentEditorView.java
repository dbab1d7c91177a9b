/*
 * Shows an editor's viewport as a rounded, zoomable and scrollable page filled with a background
 * color or a tiled image. Touches are converted into document coordinates before they reach the
 * editor: down and up events always pass, other events only in edit or preview mode. Outside edit
 * mode, or in preview, the same touches also drive panning, flinging and pinch zoom. The scroll
 * position and scaleFactor form the shared state. update() fits the page to the view, and gestures
 * change both values. On release the page snaps back into bounds through the Scroller, or, after
 * an out-of-range pinch, is animated to the nearest scale limit through setScaleFactorTime. Every
 * scale and scroll change is forwarded to the rich-text and shape popup controllers.
 */
package com.welvitia.reader.annotations.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.RichTextEditorController;
import com.welvitia.reader.annotations.editor.AbstractEditor;
import com.welvitia.reader.annotations.editor.ShapeActionPopupController;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Rect;

/**
 * Useful view to display document from an editor. A document is a rectangular canvas with optional background color or picture to mimic alternative
 * of paper.
 *
 */
public class DocumentEditorView extends AbstractEditorView {

    /**
     * A pinch may go past these limits while it lasts, and onScaleEnd then animates back to the
     * nearest one.
     */
    private static final float MAX_SCALE_FACTOR = 2.5f;
    private static final float MIN_SCALE_FACTOR = 0.5f;
    /**
     * Duration in milliseconds of that snap-back animation.
     */
    private static final int SCALE_DURATION = 250;

    private final Paint paint = new Paint();
    private RichTextEditorController richTextEditorController;
    private ShapeActionPopupController shapeActionPopupController;
    private Scroller scroller;

    private float radius;
    /**
     * Zoom from document units to view pixels, set first by update() to fit the page.
     */
    private float scaleFactor;
    /**
     * The start, end and pivot values below are captured in onScaleEnd and read by
     * setScaleFactorTime on every animation frame.
     */
    private float endScaleFactor;
    /**
     * Last pinch focus, in view coordinates.
     */
    private Point scaleFocus = new Point();
    private float pivotStartX, pivotStartY;
    private float pivotEndX, pivotEndY;
    private float deltaScale;
    private float startScaleFactor;
    private float startScrollX, startScrollY;
    private float scaleFactorTime;

    private Matrix matrix = new Matrix();
    private Path clipPath = new Path();
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Total margin in pixels kept around the page when it is fitted. Half of it goes on each side.
     */
    private int padding;
    /**
     * True while the snap-back animation runs. It blocks gesture scrolling and the release clamp
     * so they do not fight the animation.
     */
    private boolean scaleRunning;
    private ObjectAnimator scaleAnimator;
    private boolean isEditMode;

    private Bitmap backgroundImage;
    private int backgroundColor;

    public DocumentEditorView(Context context) {
        super(context);
        init();
    }

    public DocumentEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        radius = getResources().getDimensionPixelSize(R.dimen.editor_document_corner_radius);
        padding = getResources().getDimensionPixelSize(R.dimen.editor_document_padding);

        gestureDetector = new GestureDetector(getContext(), new MyGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new MyScaleGestureListener());
        scroller = new Scroller(getContext());
        // Uses the platform's fling friction, so flings decelerate like standard scrolling views.
        scroller.setFriction(ViewConfiguration.getScrollFriction());
        paint.setFilterBitmap(true);
        paint.setDither(false);
        // The property name resolves to setScaleFactorTime, which the animator calls on each frame
        // with a fraction. The value range is set in onScaleEnd before each start.
        scaleAnimator = ObjectAnimator.ofFloat(this, "scaleFactorTime", 0);
        scaleAnimator.setDuration(SCALE_DURATION);
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires after cancel, so the flag is cleared in both cases.
                scaleRunning = false;
            }
        });
    }

    private float getScaledWidth() {
        return getScaledWidth(scaleFactor);
    }

    private float getScaledHeight() {
        return getScaledHeight(scaleFactor);
    }

    /**
     * Zero when no editor is set, which keeps the scroll ranges and clamping at zero size.
     */
    private float getScaledWidth(float factor) {
        return editor == null ? 0 : editor.getViewPort().width() * factor;
    }

    public Bitmap getBackgroundImage() {
        return backgroundImage;
    }

    private float getScaledHeight(float factor) {
        return editor == null ? 0 : editor.getViewPort().height() * factor;
    }

    public void setBackgroundImage(Bitmap backgroundImage) {
        this.backgroundImage = backgroundImage;
        if (backgroundImage != null) {
            // The shader is applied after the canvas is scaled in onDraw, so the tiles zoom with
            // the page.
            BitmapShader shader = new BitmapShader(backgroundImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(shader);
        } else {
            paint.setShader(null);
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        // The color shows only while no image shader is set. With a shader, only the color's alpha
        // affects the fill.
        paint.setColor(color);
    }

    public void setScaleFactorTime(float time) {
        // Linear interpolation: going from 3.0 to 2.5, time 0.5 gives 2.75.
        setScaleFactor(startScaleFactor + (endScaleFactor - startScaleFactor) * time);

        // The first term keeps the content under the pinch pivot fixed while scaling. The second
        // term moves the pivot linearly toward pivotEnd, so at time 1 the scroll equals minus
        // newCenterX from onScaleEnd, the clamped or centred position.
        float newScrollX = ((startScrollX + pivotStartX) * (scaleFactor/startScaleFactor) - pivotStartX)
                - (pivotEndX - pivotStartX) * time;
        float newScrollY = ((startScrollY + pivotStartY) * (scaleFactor/startScaleFactor) - pivotStartY)
                - ((pivotEndY - pivotStartY) * time);

        scrollTo((int) newScrollX, (int) newScrollY);
        invalidate();
    }

    /**
     * No clamping happens here; the limits are enforced only when a pinch ends.
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        if (richTextEditorController != null)
            richTextEditorController.setScale(scaleFactor);
        if (shapeActionPopupController != null)
            shapeActionPopupController.setScale(scaleFactor);
    }

    @Override
    public void setEditor(AbstractEditor editor) {
        super.setEditor(editor);
        // Refits the page to the new editor's viewport.
        update();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touching down during a fling stops it where it is.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && !scroller.isFinished()) {
            scroller.abortAnimation();
        }

        // The scale detector sees every event before any other routing, so pinches work in every
        // mode.
        scaleGestureDetector.onTouchEvent(event);

        if (isEditMode || (editor != null && editor.isPreviewMode())
                || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
                || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {

            // The copy is transformed so the original keeps view coordinates for the gesture
            // detector below.
            MotionEvent copy = MotionEvent.obtain(event);
            matrix.reset();
            // Undo the scroll first, then the zoom. With scroll (100, 40), scale 2 and a touch at
            // (50, 60), the editor gets (75, 50).
            matrix.postTranslate(getScrollX(), getScrollY());
            matrix.postScale(1.0f / scaleFactor, 1.0f / scaleFactor);
            copy.transform(matrix); // Convert event into document coordinates
            // The base class applies the enabled and preview check and forwards the event to the
            // editor.
            super.onTouchEvent(copy);
            copy.recycle();
        }

        if (!isEditMode || (editor != null && editor.isPreviewMode())) {

            // Panning and flinging follow only the first pointer and pause during the snap
            // animation. A consumed scroll or fling ends handling here.
            if (event.getPointerId(0) == 0 && !scaleRunning && gestureDetector.onTouchEvent(event)) {
                return true;
            }

            // When the last finger lifts, pull the page back inside its bounds.
            if (event.getPointerCount() == 1 && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && !scaleRunning) {
                int newScrollX = getScrollX();
                if (getScaledWidth() < getWidth()) {
                    // A page narrower than the view is centred with a negative scroll. A 1000 px
                    // view and a 600 px page give -200.
                    newScrollX = (int) (-(getWidth() - getScaledWidth()) / 2.0f);
                } else if (getScrollX() < 0) {
                    newScrollX = 0;
                } else if (getScrollX() > getScaledWidth() - getWidth()) {
                    newScrollX = (int) (getScaledWidth() - getWidth());
                }

                int newScrollY = getScrollY();
                if (getScaledHeight() < getHeight()) {
                    newScrollY = (int) (-(getHeight() - getScaledHeight()) / 2.0f);
                } else if (getScrollY() < 0) {
                    newScrollY = 0;
                } else if (getScrollY() > getScaledHeight() - getHeight()) {
                    newScrollY = (int) (getScaledHeight() - getHeight());
                }

                if (newScrollX != getScrollX() || newScrollY != getScrollY()) {
                    // The Scroller only computes positions; computeScroll applies them on each
                    // frame.
                    scroller.startScroll(getScrollX(), getScrollY(), newScrollX - getScrollX(), newScrollY - getScrollY());
                    awakenScrollBars(scroller.getDuration());
                }
            }

            return true;
        }

        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int id = canvas.save();
        // The canvas is scaled before the path is built, so the viewport rectangle and corner
        // radius stay in document units.
        canvas.scale(scaleFactor, scaleFactor);

        clipPath.reset();
        clipPath.addRoundRect(editor.getViewPort(), radius, radius, Path.Direction.CW);
        // Fill the page with the color or tiles, then clip so the editor's drawing stays inside
        // the rounded corners.
        canvas.drawPath(clipPath, paint);
        canvas.clipPath(clipPath);

        // The base class renders the editor under the same scale and clip, but only when it is
        // enabled or previewing.
        super.onDraw(canvas);
        canvas.restoreToCount(id);
    }

    @Override
    public void onEditModeOn() {
        isEditMode = true;
    }

    @Override
    public void onEditModeOff() {
        isEditMode = false;
    }

    public RichTextEditorController getRichTextEditorController() {
        return richTextEditorController;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return (int) getScaledWidth();
    }

    public void setRichTextEditorController(RichTextEditorController richTextEditorController) {
        this.richTextEditorController = richTextEditorController;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return (int) getScaledHeight();
    }

    public void setShapeActionPopupController(ShapeActionPopupController shapeActionPopupController) {
        this.shapeActionPopupController = shapeActionPopupController;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            // Applies the Scroller's current position for a release snap or a fling.
            scrollTo(scroller.getCurrX(), scroller.getCurrY());

            if (oldX != getScrollX() || oldY != getScrollY()) {
                onScrollChanged(getScrollX(), getScrollY(), oldX, oldY);
            }

            postInvalidate();  // Keep on drawing until the animation has finished.
        }
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Negative scroll plus this view's offset in its parent gives the page origin in parent
        // coordinates for the overlay controllers.
        Point translation = new Point((-scrollX), (-scrollY + getTop()));

        if (richTextEditorController != null)
            richTextEditorController.setTranslate(translation);
        if (shapeActionPopupController != null)
            shapeActionPopupController.setTranslate(translation);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Any size change refits the page, which drops the user's zoom and scroll.
        update();
    }

    public void update() {
        int parentWidth = getWidth();
        int parentHeight = getHeight();

        // Before layout the size is zero, and fitting would give a zero scale.
        if (parentWidth == 0 || parentHeight == 0)
            return;

        Rect viewPort = editor.getViewPort();
        // Each axis gets a fit scale that includes the margin, and the smaller one wins. A
        // 1080x2960 view with a 1000x1400 viewport and a padding of 80 gives scaleX 1 and scaleY
        // 2, so scale 1 is used.
        float scaleX = getWidth() / (viewPort.width() + padding);
        float scaleY = getHeight() / (viewPort.height() + padding);

        if (scaleY > scaleX) {
            setScaleFactor(scaleX);
            // This local shadows the field. It is the centring offset on the loose axis: for that
            // example, (2960 - 1400) / 2 = 780, so the view scrolls to (-40, -780).
            float padding = (getHeight() - (viewPort.height() * scaleFactor)) / 2.0f;
            scrollTo(-this.padding / 2, (int) -padding);
        } else {
            setScaleFactor(scaleY);

            float padding = (getWidth() - (viewPort.width() * scaleFactor)) / 2.0f;
            scrollTo((int) (-padding), -this.padding / 2);
        }
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Panning is unclamped here; the release clamp in onTouchEvent pulls the page back.
            scrollBy((int) distanceX, (int) distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int minScrollX = 0;
            int maxScrollX = (int) getScaledWidth();
            // When the page is narrower than the view, the centring offset makes the minimum
            // negative.
            if (getScaledWidth() < getWidth()) {
                minScrollX = (int) (-(getWidth() - getScaledWidth()) / 2.0f);
                maxScrollX = (int) (minScrollX + getScaledWidth());
            }

            int minScrollY = 0;
            int maxScrollY = (int) getScaledHeight();
            if (getScaledHeight() < getHeight()) {
                minScrollY = (int) (-(getHeight() - getScaledHeight()) / 2.0f);
                maxScrollY = (int) (minScrollY + getScaledHeight());
            }

            // The test is true when the page is smaller than the view on either axis. The fling is
            // then declined, and the release clamp handles positioning.
            boolean intersect = minScrollX < 0 || minScrollX > maxScrollX || minScrollY < 0 || minScrollY > maxScrollY;

            if (intersect) {
                return false;
            } else {
                // Velocity is negated because scroll moves opposite to the finger. The fling stays
                // between 0 and the scaled size minus the view size.
                scroller.fling(getScrollX(), getScrollY(), (-(int) velocityX), (-(int) velocityY), 0,
                        (int) getScaledWidth() - getWidth(), 0,
                        (int) getScaledHeight() - getHeight());
                awakenScrollBars(scroller.getDuration());
            }

            return true;
        }
    }

    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The detector reports the change since its last event, so the factor is multiplied
            // in.
            setScaleFactor(scaleFactor * detector.getScaleFactor());
            scaleFocus.set(detector.getFocusX(), detector.getFocusY());
            // Keeps the focus point fixed. With scroll 0, focus 100 and a factor of 1.5, the
            // scroll becomes 50, and the content point that was under the finger is still at view
            // x 100.
            int newScrollX = (int) ((getScrollX() + scaleFocus.x) * detector.getScaleFactor() - scaleFocus.x);
            int newScrollY = (int) ((getScrollY() + scaleFocus.y) * detector.getScaleFactor() - scaleFocus.y);

            scrollTo(newScrollX, newScrollY);
            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaleRunning = false;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Only an out-of-range final scale starts the snap-back animation; otherwise the pinch
            // result stays as it is.
            if (scaleFactor > MAX_SCALE_FACTOR || scaleFactor < MIN_SCALE_FACTOR) {
                if (scaleFactor > MAX_SCALE_FACTOR) {
                    endScaleFactor = MAX_SCALE_FACTOR;
                } else if (scaleFactor < MIN_SCALE_FACTOR) {
                    endScaleFactor = MIN_SCALE_FACTOR;
                }

                startScaleFactor = scaleFactor;
                startScrollX = getScrollX();
                startScrollY = getScrollY();

                pivotStartX = scaleFocus.x;
                pivotStartY = scaleFocus.y;

                // The scroll at the target scale that would keep the pivot fixed, using the same
                // formula as onScale.
                float newScrollX = ((startScrollX + pivotStartX) * (endScaleFactor / startScaleFactor) - pivotStartX);
                float newScrollY = ((startScrollY + pivotStartY) * (endScaleFactor / startScaleFactor) - pivotStartY);

                float newCenterX = 0;
                float newCenterY = 0;
                float newEndScaledWidth = getScaledWidth(endScaleFactor);
                float newEndScaledHeight = getScaledHeight(endScaleFactor);

                // newCenterX is the negated final scroll: a centring offset when the page is
                // narrower than the view, otherwise the pivot-kept scroll clamped to the page.
                if (newEndScaledWidth < getWidth()) {
                    newCenterX = (getWidth() - newEndScaledWidth) / 2.0f;
                } else {
                    if (newScrollX < 0) {
                        newCenterX = 0;
                    } else if (newScrollX > newEndScaledWidth - getWidth()) {
                        newCenterX = -newEndScaledWidth + getWidth();
                    } else {
                        newCenterX = -newScrollX;
                    }

                }

                if (newEndScaledHeight < getHeight()) {
                    newCenterY = (getHeight() - newEndScaledHeight) / 2.0f;
                } else {
                    if (newScrollY < 0) {
                        newCenterY = 0;
                    } else if (newScrollY > newEndScaledHeight - getHeight()) {
                        newCenterY = -newEndScaledHeight + getHeight();
                    } else {
                        newCenterY = -newScrollY;
                    }
                }

                // Chosen so that at time 1 setScaleFactorTime lands exactly on scroll =
                // -newCenterX.
                pivotEndX = pivotStartX + newScrollX + newCenterX;
                pivotEndY = pivotStartY + newScrollY + newCenterY;

                // Cancelling first lets a new pinch end restart from fraction 0 with the fresh
                // start values.
                scaleAnimator.cancel();
                scaleAnimator.setFloatValues(0f, 1f);

                scaleAnimator.start();
                scaleRunning = true;
            }
        }
    }
}
