/*
 * Builds an AlertDialog from an inflated shared popup layout that has a header (a title and an
 * optional close view), a content area and a footer. Chainable setters fill in or reveal these
 * sections before create() runs. create() builds the dialog and wires the close view. With a close
 * listener registered, the close click, the back key and outside touches all go through that
 * listener, and its boolean result decides whether the dialog is cancelled. Without a listener,
 * the close view cancels directly. The window is then sized to half the screen width.
 */
package com.welvitia.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.utils.DisplayUtils;

public class PopupBuilder extends AlertDialog.Builder {
    /**
     * Root of the inflated layout; every section view is looked up inside it, and it is handed to
     * setView so it becomes the dialog body.
     */
    private LinearLayout layout;
    private TextView header;
    private LinearLayout headerContainer;
    private LinearLayout content;
    private LinearLayout footerContainer;
    private LinearLayout footer;
    /**
     * Set only by create(), so it stays null until then.
     */
    private AlertDialog dialog;
    /**
     * Checked when create() runs: if it is non-null at that point, all close requests are routed
     * through its handleClick result.
     */
    private OnClickListener onCloseDialogListener;
    /**
     * Defaults to true. It feeds both the platform outside-touch cancel and the gate at the top of
     * the decor-view touch handler.
     */
    private boolean setCanceledOnTouchOutside = true;

    /**
     * Uses the MyAlertDialogStyle theme and the popup_shared layout; the casts assume the root and
     * the sections are LinearLayouts and the title is a TextView.
     */
    public PopupBuilder(Context context) {
        super(context, R.style.MyAlertDialogStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout) inflater.inflate(R.layout.popup_shared, null);
        headerContainer = (LinearLayout) layout.findViewById(R.id.popup_header_container);
        header = (TextView) layout.findViewById(R.id.popup_title);
        content = (LinearLayout) layout.findViewById(R.id.popup_content);
        footerContainer = (LinearLayout) layout.findViewById(R.id.popup_footer_container);
        footer = (LinearLayout) layout.findViewById(R.id.popup_footer);
        setView(layout);
    }


    /**
     * Same layout and lookups as the first constructor, but the caller chooses the theme.
     */
    public PopupBuilder(Context context, int theme) {
        super(context, theme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout) inflater.inflate(R.layout.popup_shared, null);
        headerContainer = (LinearLayout) layout.findViewById(R.id.popup_header_container);
        header = (TextView) layout.findViewById(R.id.popup_title);
        content = (LinearLayout) layout.findViewById(R.id.popup_content);
        footerContainer = (LinearLayout) layout.findViewById(R.id.popup_footer_container);
        footer = (LinearLayout) layout.findViewById(R.id.popup_footer);
        setView(layout);
    }

    /**
     * Selects the v3 layout with the default theme; the boolean only picks this overload and its
     * value is never read.
     */
    public PopupBuilder(Context context, boolean v3) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout) inflater.inflate(R.layout.popup_shared_v3, null);
        headerContainer = (LinearLayout) layout.findViewById(R.id.popup_header_container);
        int width = context.getResources().getDimensionPixelSize(R.dimen.popup_width);
        // Replaces the header container's layout params, giving it a fixed pixel width from the
        // popup_width dimension while its height still wraps its content.
        headerContainer.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        header = (TextView) layout.findViewById(R.id.popup_header);
        content = (LinearLayout) layout.findViewById(R.id.popup_content);
        footerContainer = (LinearLayout) layout.findViewById(R.id.popup_footer_container);
        footer = (LinearLayout) layout.findViewById(R.id.popup_footer_v3);
        setView(layout);
    }

    public PopupBuilder setCanceledOnTouchOutside(boolean flag) {
        setCanceledOnTouchOutside = flag;
        return this;
    }

    /**
     * Makes the header visible again even after hideTitle(), so whichever of the two is called
     * last wins.
     */
    public PopupBuilder setTitle(String title) {
        headerContainer.setVisibility(View.VISIBLE);
        header.setText(title);
        return this;
    }

    /**
     * Expects a popup_message view inside the content area; only that view is made visible, not
     * the content container around it.
     */
    public PopupBuilder setMessage(String message) {
        TextView messageTextView = (TextView) content.findViewById(R.id.popup_message);
        messageTextView.setText(message);
        content.findViewById(R.id.popup_message).setVisibility(View.VISIBLE);
        return this;
    }

    public PopupBuilder hideTitle() {
        if(headerContainer.getVisibility() != View.GONE) {
            headerContainer.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * A View can have only one parent, so it is detached first to keep addView from throwing.
     * Views are appended, so repeated calls stack them.
     */
    public PopupBuilder setContent(View view) {
        content.setVisibility(View.VISIBLE);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        content.addView(view);
        return this;
    }

    /**
     * Appends to the footer rather than replacing it, and reveals the outer footer container.
     */
    public PopupBuilder setFooter(View view) {
        footerContainer.setVisibility(View.VISIBLE);
        footer.addView(view);
        return this;
    }

    /**
     * Colours the outer container, so the colour covers the whole footer band and not just the
     * added views.
     */
    public PopupBuilder setFooterBackground(int color) {
        footerContainer.setBackgroundColor(color);
        return this;
    }

    public PopupBuilder setOnCloseDialogListener(final OnClickListener listener) {
        onCloseDialogListener = listener;
        return this;
    }

    @Override
    public AlertDialog create() {
        dialog = super.create();

        // If the layout has no close view, none of the close handling is installed, but the window
        // size and outside-touch setting below still apply.
        final View close = headerContainer.findViewById(R.id.popup_title_close);
        if (close != null) {
            if (onCloseDialogListener != null) {
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A false result leaves the dialog open, so the listener can veto the
                        // close.
                        if (onCloseDialogListener.handleClick()) {
                            dialog.cancel();
                        }
                    }
                });
                // Routes the back key through the close view so the listener can veto it too.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode != KeyEvent.KEYCODE_BACK) {
                            return false;
                        }
                        // Only a completed back press that was not cancelled clicks close. Both
                        // down and up are consumed, so the dialog's default back handling never
                        // cancels it directly.
                        if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                            close.performClick();
                        }
                        return true;
                    }
                });
                // Touches reach the decor view first, so outside touches are intercepted here and
                // sent through the listener instead of cancelling the dialog directly.
                dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // With the flag false, touches pass on untouched, and the platform cancel
                        // is also turned off at the end of create().
                        if (!setCanceledOnTouchOutside) {
                            return false;
                        }
                        // The slop widens the window bounds; with slop 16 and a view 500 px wide,
                        // x = -10 still counts as inside while x = -20 is outside.
                        int slop = ViewConfiguration.get(v.getContext()).getScaledWindowTouchSlop();
                        int action = event.getAction();
                        // The platform closes on ACTION_UP outside (ACTION_DOWN on older
                        // versions), so both are consumed here and the close runs once, on up.
                        boolean outside = action == MotionEvent.ACTION_OUTSIDE
                                || ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
                                && (event.getX() < -slop || event.getY() < -slop
                                || event.getX() > v.getWidth() + slop || event.getY() > v.getHeight() + slop));
                        if (outside && action != MotionEvent.ACTION_DOWN) {
                            close.performClick();
                        }
                        // Consuming outside events keeps them from reaching the dialog's own
                        // outside-cancel handling.
                        return outside;
                    }
                });
            } else {
                // With no listener, the close view cancels at once.
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
            }
        }

        // The window width becomes half the screen width, e.g. 1920 px gives 960 px, while the
        // height wraps its content.
        Point size = DisplayUtils.getScreenSize();
        dialog.getWindow().setLayout(size.x / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The platform setting follows the same flag as the touch handler.
        dialog.setCanceledOnTouchOutside(setCanceledOnTouchOutside);

        return dialog;
    }

    /**
     * Returns null until create() has run.
     */
    AlertDialog getDialog() {
        return dialog;
    }

    /**
     * handleClick returns true to let the close go ahead and cancel the dialog, or false to keep
     * it open.
     */
    public interface OnClickListener {
        boolean handleClick();
    }

}
