/*
 * A floating toolbar that the user drags by a handle and collapses or expands with a menu button,
 * while its action buttons report ACTION_* codes to a listener. Position and state are saved to
 * the "tb" shared preferences when a drag is released and when the menu is toggled. They are read
 * back once, after the first layout, and the view stays invisible until then. Dragging, state
 * changes and restoring all pass through checkBounds, which keeps the view inside its parent and
 * no higher than minimumTop. Each real state change calls onConfigurationChanged on the listener,
 * and the host can highlight actions through setActionState.
 */
package com.welvitia.v9.legacy.reader;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.utils.ContextUtils;
import com.welvitia.v9.utils.DisplayUtils;
import com.welvitia.v9.utils.Logger;

/**
 * Draggable floating mini-toolbar.
 */
public class EpubFloatingToolbarView extends RelativeLayout implements View.OnClickListener {
    /**
     * These codes are passed to onAction and accepted by setActionState, which only handles
     * favorite, annotation and capture.
     */
    public static final int ACTION_FAVORITE = 1;
    public static final int ACTION_CAPTURE = 2;
    public static final int ACTION_ANNOTATION = 3;
    public static final int ACTION_PRINT = 4;

    private AppCompatImageView actionMenuView;
    private AppCompatImageView actionDragView;
    private AppCompatImageView favoriteIconView;
    private TextView favoriteTitleView;
    private AppCompatImageView captureIconView;
    private TextView captureTitleView;
    private AppCompatImageView annotationIconView;
    private TextView annotationTitleView;
    private AppCompatImageView printIconView;
    private TextView printTitleView;
    private View favoriteView;
    private View captureView;
    private View annotationView;
    private View printView;
    private View actionsView;
    /**
     * A value of -1 means no state has been applied yet, which ensures the first setState call is
     * not skipped by its equality check.
     */
    private int state = -1;
    /**
     * Each state is a single bit, and expansion is tested by masking with STATE_EXPANDED. These
     * are instance fields, so they are reached through an instance.
     */
    public final int STATE_COLLAPSED = 0b1 << 0;
    public final int STATE_EXPANDED = 0b1 << 1;
    public final int STATE_DEFAULT = STATE_EXPANDED;
    /**
     * Set on the first layout so that restoreState is scheduled only once for each view instance.
     */
    private boolean isLoaded = false;
    /**
     * The smallest allowed Y in parent pixels, used by checkBounds and as the first-run top
     * position. It is 0 until set.
     */
    private int minimumTop;
    private OnEpubFloatingToolbarViewListener listener;

    public interface OnEpubFloatingToolbarViewListener {
        void onConfigurationChanged();
        void onAction(int action);
    }

    public EpubFloatingToolbarView(Context context) {
        super(context);
        initComponent(context, null);
    }

    public EpubFloatingToolbarView(Context context, AttributeSet attr) {
        super(context, attr);
        initComponent(context, attr);
    }

    public EpubFloatingToolbarView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        initComponent(context, attr);
    }

    /**
     * Inflates the layout straight into this RelativeLayout, caches the child views and wires the
     * drag and click handlers. The casts rely on the layout holding these ids with these view
     * types.
     */
    private void initComponent(Context context, AttributeSet attr) {
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater vi;
        vi = (LayoutInflater) context.getSystemService(inflater);
        vi.inflate(R.layout.widget_epub_floating_toolbar    , this);

        actionMenuView = (AppCompatImageView) findViewById(R.id.actionMenuView);
        actionDragView = (AppCompatImageView) findViewById(R.id.actionDragView);
        favoriteView = findViewById(R.id.toolbar_favorite);
        favoriteIconView = (AppCompatImageView) findViewById(R.id.toolbar_favorite_icon);
        favoriteTitleView = (TextView) findViewById(R.id.toolbar_favorite_title);
        captureView = findViewById(R.id.toolbar_capture);
        captureIconView = (AppCompatImageView) findViewById(R.id.toolbar_capture_icon);
        captureTitleView = (TextView) findViewById(R.id.toolbar_capture_title);
        annotationView = findViewById(R.id.toolbar_annotation);
        annotationIconView = (AppCompatImageView) findViewById(R.id.toolbar_annotation_icon);
        annotationTitleView = (TextView) findViewById(R.id.toolbar_annotation_title);
        printView = findViewById(R.id.toolbar_print);
        printIconView = (AppCompatImageView) findViewById(R.id.toolbar_print_icon);
        printTitleView = (TextView) findViewById(R.id.toolbar_print_title);
        actionsView = findViewById(R.id.actionsBar);

        // Dragging stores the offset between the view position and the raw screen touch at
        // ACTION_DOWN, then sets position = raw + offset on each move. For example, a view at
        // x=100 touched at rawX=130 gives dX=-30, and moving the finger to rawX=200 puts the view
        // at x=170.
        actionDragView.setOnTouchListener(new OnTouchListener() {
            float dX;
            float dY;
            int lastAction;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        dX = getContentView().getX() - event.getRawX();
                        dY = getContentView().getY() - event.getRawY();
                        lastAction = MotionEvent.ACTION_DOWN;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        getContentView().setY(event.getRawY() + dY);
                        getContentView().setX(event.getRawX() + dX);
                        lastAction = MotionEvent.ACTION_MOVE;
                        break;
                    // On release the view is clamped first and only then saved, so the stored
                    // coordinates are within bounds.
                    case MotionEvent.ACTION_UP:
                        checkBounds();
                        saveState();
                        break;
                    // Any other action, such as cancel, is not consumed and triggers neither a
                    // bounds check nor a save.
                    default:
                        return false;
                }
                return true;
            }
        });

        actionMenuView.setOnClickListener(this);
        captureView.setOnClickListener(this);
        annotationView.setOnClickListener(this);
        favoriteView.setOnClickListener(this);
        printView.setOnClickListener(this);

        // Of the four actions, only favorite stays visible on smartphones.
        if (DisplayUtils.isSmartphone(getContext())) {
            printView.setVisibility(View.GONE);
            annotationView.setVisibility(View.GONE);
            captureView.setVisibility(View.GONE);
        }
    }

    public int getMinimumTop() {
        return minimumTop;
    }

    public void setMinimumTop(int minimumTop) {
        this.minimumTop = minimumTop;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // On the first layout the view is hidden and restoreState is posted to run after this
        // layout pass, when its own size and the parent's size are known. restoreState calls
        // setState without animation, and that branch makes the view visible again.
        if (!isLoaded) {
            isLoaded = true;
            setVisibility(View.INVISIBLE);
            post(new Runnable() {
                @Override
                public void run() {
                    restoreState();
                }
            });
        }
    }

    /**
     * The no-argument forms animate, while the boolean forms let the caller choose.
     */
    public void collapse() {
        setState(STATE_COLLAPSED, true);
    }

    public void collapse(boolean animated) {
        setState(STATE_COLLAPSED, animated);
    }

    public void expand() {
        setState(STATE_EXPANDED, true);
    }

    public void expand(boolean animated) {
        setState(STATE_EXPANDED, animated);
    }

    /**
     * Applies a state by showing or hiding the action bar and swapping the menu button's
     * background, icon and padding (16dp expanded, 14dp collapsed). It then re-clamps the
     * position, records the state and notifies the listener. A call with the current state returns
     * without notifying anyone.
     */
    private void setState(int state, boolean animated) {
        if (this.state == state) {
            return;
        }

        boolean expanded = (state & STATE_EXPANDED) == STATE_EXPANDED;

        actionsView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        actionMenuView.setBackgroundResource(expanded ? R.drawable.background_circle_accent : R.drawable.background_rounded_rect_primary);
        actionMenuView.setImageResource(expanded ? R.drawable.ic_vector_close : R.drawable.ic_vector_menu);

        int padding = (int)ContextUtils.dpToPixels(getContext(), expanded ? 16 : 14);
        actionMenuView.setPadding(padding, padding, padding, padding);

        // This check still uses the size from before the visibility change, because layout has not
        // run yet.
        checkBounds();

        this.state = state;

        // The animated path rotates the menu button by 180 degrees relative to its current
        // rotation. Only the non-animated path makes a hidden view visible, so the initial restore
        // is what reveals the toolbar.
        if (animated) {
            // Clears any view Animation attached to the button before the property animation
            // starts.
            actionMenuView.setAnimation(null);
            actionMenuView.animate().setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) { }
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The bounds check is posted again after the 200 ms rotation ends. By then the
                    // new visibility has been laid out, so the width and height reflect the new
                    // size.
                    actionMenuView.post(new Runnable() {
                        @Override
                        public void run() {
                            EpubFloatingToolbarView.this.checkBounds();
                        }
                    });
                }
                @Override
                public void onAnimationCancel(Animator animation) { }
                @Override
                public void onAnimationRepeat(Animator animation) { }
            }).rotationBy(180)
                    .setDuration(200)
                    .start();
        } else if (getVisibility() == View.INVISIBLE) {
            setVisibility(View.VISIBLE);
        }

        fireOnConfigurationChanged();
    }

    private void fireOnConfigurationChanged() {
        if (listener != null) {
            listener.onConfigurationChanged();
        }
    }

    private void fireOnAction(int action) {
        if (listener != null) {
            listener.onAction(action);
        }
    }

    public OnEpubFloatingToolbarViewListener getListener() {
        return listener;
    }

    public void setListener(OnEpubFloatingToolbarViewListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the layout position. This does not include the translation that setX and setY apply,
     * so after a drag it differs from getX and getY.
     */
    public Point getPosition() {
        return new Point(getLeft(), getTop());
    }

    /**
     * Stores X and Y truncated to int, together with the state bit. commit writes synchronously on
     * the calling thread.
     */
    private void saveState() {
        SharedPreferences sharedPref = getContext().getSharedPreferences("tb", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("floatingToolbar.x", (int) getX());
        editor.putInt("floatingToolbar.y", (int) getY());
        editor.putInt("floatingToolbar.state", state);
        editor.commit();
    }

    /**
     * A stored state of -1 means nothing has been saved yet, so the view is placed at the parent's
     * right edge at minimumTop and expanded. For example, a parent width of 1080 and a view width
     * of 200 give x=880. Otherwise the stored state is applied before the stored coordinates,
     * which default to 0, and then everything is clamped.
     */
    private void restoreState() {
        SharedPreferences sharedPref = getContext().getSharedPreferences("tb", Context.MODE_PRIVATE);

        if (sharedPref.getInt("floatingToolbar.state", -1) == -1) {
            View parent = (View) getParent();
            if (parent != null) {
                setX(parent.getWidth() - getWidth());
                setY(minimumTop);
            }
            setState(STATE_DEFAULT, false);
        } else {
            setState(sharedPref.getInt("floatingToolbar.state", STATE_DEFAULT), false);

            getContentView().setX(sharedPref.getInt("floatingToolbar.x", 0));
            getContentView().setY(sharedPref.getInt("floatingToolbar.y", 0));

            checkBounds();
        }
    }

    /**
     * A true state tints the action in the accent colour, and false tints it white. Favorite also
     * switches its label between remove and add, and any other code, including ACTION_PRINT, is
     * ignored.
     */
    public void setActionState(int action, boolean state) {
        if (action == ACTION_FAVORITE) {
            reloadView(favoriteIconView, favoriteTitleView, state);
            favoriteTitleView.setText(state ? R.string.tab_menu_remove_from_favorite : R.string.tab_menu_add_to_favorite);
        } else if (action == ACTION_ANNOTATION) {
            reloadView(annotationIconView, annotationTitleView, state);
        } else if (action == ACTION_CAPTURE) {
            reloadView(captureIconView, captureTitleView, state);
        }
    }

    /**
     * The icon tint and the title text share one colour.
     */
    private void reloadView(AppCompatImageView iconView, TextView titleView, boolean state) {
        int iconColor = state ? getResources().getColor(R.color.material_color_accent) : Color.WHITE;

        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(iconColor));
        titleView.setTextColor(iconColor);
    }

    /**
     * Clamps right, then left, then bottom, then top. A view wider than its parent therefore ends
     * at x=0, and a view taller than its parent ends at minimumTop. For example, a 1080x1920
     * parent with a 200-wide view at x=950 gives 950+200>1080, so x becomes 880. Without a parent
     * it only logs and leaves the position alone.
     */
    public void checkBounds() {
        if (getParent() == null) {
            Logger.error("checkBounds("+getX()+", "+getY()+"), getParent() == NULL");
            return;
        }

        View parent = (View) getParent();

        if (getX() + getWidth() > parent.getWidth()) {
            setX(parent.getWidth() - getWidth());
        }
        if (getX() < 0) {
            setX(0);
        }

        if (getY() + getHeight() > parent.getHeight()) {
            setY(parent.getHeight() - getHeight());
        }
        if (getY() < minimumTop) {
            setY(minimumTop);
        }
    }

    /**
     * The menu button toggles the state with animation and saves it. The other buttons only
     * forward their action code to the listener.
     */
    @Override
    public void onClick(View v) {
        if (v == actionMenuView) {
            if ((state & STATE_EXPANDED) == STATE_EXPANDED) {
                collapse(true);
            } else {
                expand(true);
            }
            saveState();
        } else if (v == captureView) {
            fireOnAction(ACTION_CAPTURE);
        } else if (v == favoriteView) {
            fireOnAction(ACTION_FAVORITE);
        } else if (v == annotationView) {
            fireOnAction(ACTION_ANNOTATION);
        } else if (v == printView) {
            fireOnAction(ACTION_PRINT);
        }
    }

    /**
     * Returns this view itself, so dragging and restoring move the whole toolbar.
     */
    private View getContentView() {
        return this;
    }
}
