package com.welvitia.components.toolbar;

import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Checkable;
import android.widget.ImageView;

import com.welvitia.reader.OnToolbarCheckedCallback;

/**
 * Base of the screen toolbars. It wraps the toolbar view of the current screen, found by
 * setUpMainToolbar, with its buttons, the home button and the tab layout inside it.
 *
 * A button bound with bindOnClickCallback reports each click to its callback: a Checkable button
 * (CheckableImageButton toggles itself on click) reports onChecked when the click checks it and
 * onUnChecked when the click unchecks it; any other view reports onChecked on every click. At
 * most one bound button is checked: checking one unchecks the others first, each with its
 * onUnChecked. A click made from inside a callback (triggerButtonAction or performClick) only
 * moves the checked state and calls no callback, so callbacks that press other buttons do not
 * call each other back.
 *
 * The toolbar, the bound callbacks and the shown state are static: they belong to the screen
 * that called setUpMainToolbar last, which the static helpers act on.
 */
public abstract class AbstractToolbarWrapper {

    protected static View toolbar;

    /**
     * Callbacks of the buttons bound on the current toolbar, by view id.
     */
    private static SparseArray<OnToolbarCheckedCallback> btnOnClickCallbacks = new SparseArray<>();

    private static boolean isToolbarDisplayed = true;

    /**
     * True while a button callback runs.
     */
    private static boolean isDispatching = false;

    protected AppCompatActivity mActivity;

    /**
     * The first TabLayout inside the toolbar, or null when it has none.
     */
    protected TabLayout tabLayout;

    private View homeView;
    private View.OnClickListener onHomeClickListener;

    protected AbstractToolbarWrapper(AppCompatActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Finds the toolbar view by id in the activity and makes it the current toolbar. Screens call
     * it again on resume and bind their buttons again after it, so the bindings and the tab
     * listeners of the previous call are dropped.
     */
    public void setUpMainToolbar(int res) {
        toolbar = mActivity.findViewById(res);
        btnOnClickCallbacks = new SparseArray<>();
        isToolbarDisplayed = toolbar != null && toolbar.getVisibility() == View.VISIBLE;

        tabLayout = findTabLayout(toolbar);
        if (tabLayout != null) {
            tabLayout.clearOnTabSelectedListeners();
        }
    }

    private static TabLayout findTabLayout(View view) {
        if (view instanceof TabLayout) {
            return (TabLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TabLayout found = findTabLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Selects the tab at index. Call it before addOnTabSelectedListener, so the listener does not
     * hear this selection.
     */
    public void setDefaultTab(int index) {
        if (tabLayout != null && tabLayout.getTabAt(index) != null) {
            tabLayout.getTabAt(index).select();
        }
    }

    public void addOnTabSelectedListener(TabLayout.OnTabSelectedListener listener) {
        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(listener);
        }
    }

    /**
     * The home view may lie outside the toolbar; it is given by the screen.
     */
    public void bindHomeView(View view) {
        this.homeView = view;
        if (homeView != null && onHomeClickListener != null) {
            homeView.setOnClickListener(onHomeClickListener);
        }
    }

    public void setOnHomeClickListener(View.OnClickListener listener) {
        this.onHomeClickListener = listener;
        if (homeView != null) {
            homeView.setOnClickListener(listener);
        }
    }

    /**
     * Binds a toolbar button to a checked/unchecked callback (see the class comment). Nothing
     * happens when the toolbar has no view with this id.
     */
    public void bindOnClickCallback(int id, final OnToolbarCheckedCallback callback) {
        View button = toolbar == null ? null : toolbar.findViewById(id);
        if (button == null) {
            return;
        }
        btnOnClickCallbacks.put(id, callback);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClick(view, callback);
            }
        });
    }

    /**
     * Plain click listener on a toolbar view, outside the checked logic.
     */
    public void bindButtonClickListener(int id, View.OnClickListener listener) {
        View view = toolbar == null ? null : toolbar.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private static void onButtonClick(View view, OnToolbarCheckedCallback callback) {
        boolean checkable = view instanceof Checkable;
        boolean checked = !checkable || ((Checkable) view).isChecked();

        if (isDispatching) {
            if (checkable && checked) {
                uncheckOthers(view.getId(), false);
            }
            return;
        }

        isDispatching = true;
        try {
            if (checkable && checked) {
                uncheckOthers(view.getId(), true);
            }
            if (checked) {
                callback.onChecked(view);
            } else {
                callback.onUnChecked(view);
            }
        } finally {
            isDispatching = false;
        }
    }

    /**
     * Unchecks every checked bound button except exceptId, with its onUnChecked when notify is
     * true. The state is changed before the callback runs.
     */
    private static void uncheckOthers(int exceptId, boolean notify) {
        if (toolbar == null) {
            return;
        }
        SparseArray<OnToolbarCheckedCallback> callbacks = btnOnClickCallbacks;
        for (int i = 0; i < callbacks.size(); i++) {
            int id = callbacks.keyAt(i);
            if (id == exceptId) {
                continue;
            }
            View button = toolbar.findViewById(id);
            if (button instanceof Checkable && ((Checkable) button).isChecked()) {
                ((Checkable) button).setChecked(false);
                if (notify) {
                    callbacks.valueAt(i).onUnChecked(button);
                }
            }
        }
    }

    /**
     * Unchecks every checked button of the current toolbar, each with its onUnChecked, so the
     * screen closes what the button had opened (drawer, search). Buttons already unchecked are
     * left alone.
     */
    public static void clearAllCheckedBtn() {
        boolean wasDispatching = isDispatching;
        isDispatching = true;
        try {
            uncheckOthers(View.NO_ID, true);
        } finally {
            isDispatching = wasDispatching;
        }
    }

    /**
     * Presses the button with this id on the current toolbar, as a user click would.
     */
    public static void triggerButtonAction(int id) {
        View button = toolbar == null ? null : toolbar.findViewById(id);
        if (button != null) {
            button.performClick();
        }
    }

    /**
     * Whether the current toolbar is shown (show/hide), used to size the pages below it.
     */
    public static boolean isShowing() {
        return isToolbarDisplayed;
    }

    /**
     * enabled false dims the button to half opacity; visible false removes it (GONE).
     */
    public void setButtonDisplayState(int id, boolean enabled, boolean visible) {
        View button = toolbar == null ? null : toolbar.findViewById(id);
        if (button == null) {
            return;
        }
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.5f);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void updateToolbarButtonIcon(int id, int drawableResId) {
        View button = toolbar == null ? null : toolbar.findViewById(id);
        if (button instanceof ImageView) {
            ((ImageView) button).setImageResource(drawableResId);
        }
    }

    /**
     * Slides the toolbar back in and marks it shown.
     */
    public void show() {
        isToolbarDisplayed = true;
        if (toolbar == null) {
            return;
        }
        toolbar.setVisibility(View.VISIBLE);
        toolbar.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Marks the toolbar hidden at once and slides it up out of view; it becomes GONE when the
     * slide ends, unless show() was called in between.
     */
    public void hide() {
        isToolbarDisplayed = false;
        if (toolbar == null) {
            return;
        }
        final View hiddenToolbar = toolbar;
        hiddenToolbar.animate()
                .translationY(-hiddenToolbar.getBottom())
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!isToolbarDisplayed) {
                            hiddenToolbar.setVisibility(View.GONE);
                        }
                    }
                })
                .start();
    }

    /**
     * Hides the default toolbar while another toolbar (the annotation toolbox) takes its place.
     * isShowing() does not change.
     */
    public void hideDefaultToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void showDefaultToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }
}
