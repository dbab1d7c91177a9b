/*
 * A draggable floating toolbar that the user moves by dragging a handle, collapses or expands with
 * its menu button, and whose action items report taps to a single listener. After each drag ends
 * and each menu toggle, its position and state are saved to private SharedPreferences. They are
 * restored once, after the first layout pass, in a posted call so that both this view's size and
 * its parent's size are known. checkBounds keeps the view inside its parent and no higher than
 * minimumTop, and it runs after drags, state changes and restores. The default placement reads
 * minimumTop, so it should be set before the first layout.
 */
package com.welvitia.reader;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.utils.ContextUtils;
import com.welvitia.utils.DisplayUtils;
import com.welvitia.utils.Logger;

public class EpubFloatingToolbarView extends RelativeLayout implements View.OnClickListener {
    /**
     * State values are tested as bit flags with & in setState and onClick; 1 and 2 share no bits,
     * so only STATE_EXPANDED counts as expanded.
     */
    public final int STATE_COLLAPSED = 1;
    public final int STATE_EXPANDED = 2;
    /**
     * Action codes passed to the listener's onAction; setActionState recolours only favorite,
     * capture and annotation, so ACTION_PRINT is only ever fired.
     */
    public static final int ACTION_FAVORITE = 1;
    public static final int ACTION_CAPTURE = 2;
    public static final int ACTION_ANNOTATION = 3;
    public static final int ACTION_PRINT = 4;
    public final int STATE_DEFAULT = STATE_EXPANDED;

    private AppCompatImageView actionMenuView;
    private AppCompatImageView actionDragView;

    private View favoriteView;
    private AppCompatImageView favoriteIconView;
    private TextView favoriteTitleView;

    private View captureView;
    private AppCompatImageView captureIconView;
    private TextView captureTitleView;

    private AppCompatImageView annotationIconView;
    private TextView annotationTitleView;
    private View annotationView;

    private View printView;
    private AppCompatImageView printIconView;
    private TextView printTitleView;

    /**
     * Makes onLayout schedule restoreState only once, on the first layout pass.
     */
    private boolean isLoaded = false;
    private OnEpubFloatingToolbarViewListener listener;
    /**
     * Starts at -1, which matches neither state, so the first setState call never returns early.
     */
    private int state = -1;
    /**
     * Smallest Y that checkBounds allows, and the Y used for the default placement when nothing is
     * saved.
     */
    private int minimumTop;
    private View actionsView;

    /**
     * onConfigurationChanged fires after each effective state change; onAction receives one of the
     * ACTION_ codes when an item is tapped.
     */
    public interface OnEpubFloatingToolbarViewListener {
        void onConfigurationChanged();
        void onAction(int action);
    }

    public EpubFloatingToolbarView(Context context) {
        super(context);
        initComponent(context, null);
    }

    public EpubFloatingToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    public EpubFloatingToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs);
    }

    /**
     * Inflates the layout into this view, so the findViewById calls search its own children; then
     * wires the drag and click handlers.
     */
    private void initComponent(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_epub_floating_toolbar, this);

        actionMenuView = (AppCompatImageView)findViewById(R.id.actionMenuView);
        actionDragView = (AppCompatImageView)findViewById(R.id.actionDragView);
        favoriteView = findViewById(R.id.toolbar_favorite);
        favoriteIconView = (AppCompatImageView)findViewById(R.id.toolbar_favorite_icon);
        favoriteTitleView = (TextView)findViewById(R.id.toolbar_favorite_title);
        captureView = findViewById(R.id.toolbar_capture);
        captureIconView = (AppCompatImageView)findViewById(R.id.toolbar_capture_icon);
        captureTitleView = (TextView)findViewById(R.id.toolbar_capture_title);
        annotationView = findViewById(R.id.toolbar_annotation);
        annotationIconView = (AppCompatImageView)findViewById(R.id.toolbar_annotation_icon);
        annotationTitleView = (TextView)findViewById(R.id.toolbar_annotation_title);
        printView = findViewById(R.id.toolbar_print);
        printIconView = (AppCompatImageView)findViewById(R.id.toolbar_print_icon);
        printTitleView = (TextView)findViewById(R.id.toolbar_print_title);
        actionsView = findViewById(R.id.actionsBar);

        actionDragView.setOnTouchListener(new View.OnTouchListener() {
            float dX;
            float dY;
            int lastAction;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {

                    case MotionEvent.ACTION_DOWN:
                        // Stores the offset between the view and the finger in raw screen
                        // coordinates, which stay stable while the handle moves with the view;
                        // e.g. view x=100 and finger at raw 130 gives dX=-30, so moving the finger
                        // to 200 puts the view at 170.
                        dX = getContentView().getX() - event.getRawX();
                        dY = getContentView().getY() - event.getRawY();
                        lastAction = MotionEvent.ACTION_DOWN;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        getContentView().setY(event.getRawY() + dY);
                        getContentView().setX(event.getRawX() + dX);
                        lastAction = MotionEvent.ACTION_MOVE;
                        break;

                    // On release, clamps the view into its parent first so that the saved position
                    // is already in bounds.
                    case MotionEvent.ACTION_UP:
                        checkBounds();
                        saveState();
                        break;

                    // Other events, including cancel, are not consumed and do not save the
                    // position.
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

        // On smartphones only the favorite item stays in the actions bar.
        if( DisplayUtils.isSmartphone(getContext())==true ) {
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
        // After the first pass the view is hidden and restoreState is posted, so it runs once
        // layout has finished and widths are known; the non-animated setState inside restoreState
        // makes the view visible again.
        if( isLoaded ) return;
        isLoaded = true;
        setVisibility(View.INVISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                restoreState();
            }
        });
    }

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
     * Swaps the actions bar visibility, menu icon, background and padding (16dp expanded, 14dp
     * collapsed), then notifies the listener; it does nothing when the state is unchanged.
     */
    private void setState(int newState, boolean animated) {
        if( this.state == newState ) return;
        boolean expanded = (newState & STATE_EXPANDED) == STATE_EXPANDED;
        actionsView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        actionMenuView.setBackgroundResource(expanded ? R.drawable.background_circle_accent : R.drawable.background_rounded_rect_primary);
        actionMenuView.setImageResource(expanded ? R.drawable.ic_vector_close : R.drawable.ic_vector_menu);
        int padding = (int)ContextUtils.dpToPixels(getContext(), (expanded) ? 16 : 14);
        actionMenuView.setPadding(padding, padding, padding, padding);
        // The new actions bar visibility only changes getWidth on the next layout pass, so this
        // check may still use the old size; the animated path checks again after the animation
        // ends.
        checkBounds();
        this.state = newState;
        // Rotates the menu button 180 degrees over 200 ms and posts a second checkBounds once the
        // animation ends, when the resized layout has settled.
        if( animated ) {
            actionMenuView.setAnimation(null);
            actionMenuView.animate().setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    actionMenuView.post(new Runnable() {
                        @Override
                        public void run() {
                            checkBounds();
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).rotationBy(180f).setDuration(200).start();
        } else if( getVisibility()==View.INVISIBLE ) {
            setVisibility(View.VISIBLE);
        }
        fireOnConfigurationChanged();
    }

    private void fireOnConfigurationChanged() {
        if( listener!=null ) listener.onConfigurationChanged();
    }

    private void fireOnAction(int action) {
        if( listener!=null ) listener.onAction(action);
    }

    public OnEpubFloatingToolbarViewListener getListener() {
        return listener;
    }
    public void setListener(OnEpubFloatingToolbarViewListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the layout left and top, not getX/getY; setX and setY move the view by translation,
     * so after a drag this differs from the drawn position.
     */
    public Point getPosition() {
        return new Point(getLeft(), getTop());
    }

    /**
     * Truncates X and Y to ints; commit writes synchronously on the calling thread.
     */
    private void saveState() {
        SharedPreferences preferences = getContext().getSharedPreferences("tb", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("floatingToolbar.x", (int) getX());
        editor.putInt("floatingToolbar.y", (int) getY());
        editor.putInt("floatingToolbar.state", state);
        editor.commit();
    }

    private void restoreState() {
        SharedPreferences preferences = getContext().getSharedPreferences("tb", Context.MODE_PRIVATE);
        // A state of -1 means nothing has been saved, so the view is placed at the parent's right
        // edge, e.g. parent 1080 wide and toolbar 200 wide gives x=880, with Y at minimumTop.
        if( preferences.getInt("floatingToolbar.state", -1)==-1 ) {
            View view = (View)getParent();
            if( view != null) {
                setX(view.getWidth() - getWidth());
                setY(minimumTop);
            }
            setState(STATE_DEFAULT, false);
        } else {
            // Restores the state before the position, then clamps, since the parent may be smaller
            // now than when the values were saved.
            setState(preferences.getInt("floatingToolbar.state", STATE_DEFAULT), false);
            getContentView().setX(preferences.getInt("floatingToolbar.x", 0));
            getContentView().setY(preferences.getInt("floatingToolbar.y", 0));
            checkBounds();
        }
    }

    /**
     * Recolours the icon and title, and for favorite also swaps the add and remove text;
     * ACTION_PRINT and unknown codes do nothing.
     */
    public void setActionState(int action, boolean state) {
        if( action==ACTION_FAVORITE ) {
            reloadView(favoriteIconView, favoriteTitleView, state);
            favoriteTitleView.setText((state) ? R.string.tab_menu_remove_from_favorite : R.string.tab_menu_add_to_favorite);
        }
        else if( action==ACTION_ANNOTATION ) reloadView(annotationIconView, annotationTitleView, state);
        else if( action==ACTION_CAPTURE ) reloadView(captureIconView, captureTitleView, state);
    }

    private void reloadView(AppCompatImageView iconView, TextView titleView, boolean selected) {
        // Selected items use the accent colour and others white, applied both as the icon tint and
        // as the title colour.
        int color = (selected) ? getResources().getColor(R.color.material_color_accent) : Color.WHITE;
        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(color));
        titleView.setTextColor(color);
    }

    /**
     * Right edge is clamped before left, so a toolbar wider than its parent ends at x=0; bottom is
     * clamped before minimumTop, so minimumTop wins. E.g. parent height 800, toolbar height 100,
     * minimumTop 50: y=760 becomes 700, y=20 becomes 50.
     */
    public void checkBounds() {
        if( getParent()==null ) {
            Logger.error("checkBounds("+getX()+", "+getY()+"), getParent() == NULL");
            return;
        }
        View view = (View)getParent();
        if( getX()+getWidth() > view.getWidth() ) setX(view.getWidth()-getWidth());
        if( getX() < 0 ) setX(0);
        if( getY()+getHeight() > view.getHeight() ) setY(view.getHeight()-getHeight());
        if( getY() < minimumTop ) setY(minimumTop);
    }

    @Override
    public void onClick(View view) {
        if( view==actionMenuView ) {
            // Toggles according to the expanded bit, then persists the new state along with the
            // current position.
            if ((state & STATE_EXPANDED) == STATE_EXPANDED) collapse(true);
            else expand(true);
            saveState();
        }
        else if( view==captureView ) fireOnAction(ACTION_CAPTURE);
        else if( view==favoriteView ) fireOnAction(ACTION_FAVORITE);
        else if( view==annotationView ) fireOnAction(ACTION_ANNOTATION);
        else if( view==printView ) fireOnAction(ACTION_PRINT);
    }

    /**
     * The view itself is what gets moved, so dragging and restoring move the whole toolbar.
     */
    private View getContentView() { return this; }
}
