/*
 * Popup shown below a toggle button for picking the projector's display mode: simple, double
 * horizontal or double vertical. The constructor reads the current mode from the activity, which
 * must be a ProjectorActivity, and checks the matching option once. Clicking any option closes the
 * popup and then forwards the clicked view to the listener given to setOnClickListener. That
 * listener can tell the options apart by view id. toggle, show and hide drive the PopupWindow
 * directly.
 */
package com.welvitia.comparator;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Checkable;
import android.widget.PopupWindow;

import com.welvitia.hereaderepubv2.R;

public class ProjectorDisplayController implements View.OnClickListener {

    private PopupWindow popup;

    private View toggleButton;

    private View.OnClickListener listener;

    /**
     * Vertical offset, in pixels, of the popup below the toggle button.
     */
    private int popupPaddingTop;


    public ProjectorDisplayController(AppCompatActivity activity, View toggleButton) {
        this.toggleButton = toggleButton;

        View content = activity.getLayoutInflater().inflate(R.layout.popup_projector_display_switcher, null);

        int width = activity.getResources().getDimensionPixelSize(R.dimen.projector_display_switcher_popup_width);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.projector_display_switcher_popup_height);
        popupPaddingTop = activity.getResources().getDimensionPixelSize(R.dimen.projector_display_switcher_popup_paddingtop);

        popup = new PopupWindow(content, width, height);

        // The cast throws ClassCastException if the activity is not a ProjectorActivity.
        ProjectorActivity.DisplayMode mode = ((ProjectorActivity) activity).getDisplayMode();
        // The checked option is set only here; the content view is kept, so a later mode change
        // does not move the check.
        switch (mode) {
            case SIMPLE:
                ((Checkable) content.findViewById(R.id.projector_display_simple)).setChecked(true);
                break;
            case DOUBLE_IN_HORIZON:
                ((Checkable) content.findViewById(R.id.projector_display_horizontal)).setChecked(true);
                break;
            case DOUBLE_IN_VERTICAL:
                ((Checkable) content.findViewById(R.id.projector_display_vertical)).setChecked(true);
                break;
        }

        content.findViewById(R.id.projector_display_simple).setOnClickListener(this);
        content.findViewById(R.id.projector_display_horizontal).setOnClickListener(this);
        content.findViewById(R.id.projector_display_vertical).setOnClickListener(this);

        // The background drawable together with setOutsideTouchable lets a touch outside the popup
        // close it.
        popup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.transparent)));
        popup.setOutsideTouchable(true);
    }

    @Override
    public void onClick(View view) {
        // The popup is hidden before the listener runs, so isShowing already returns false inside
        // the listener.
        hide();

        if (listener != null) {
            listener.onClick(view);
        }
    }

    public void toggle() {
        if (popup.isShowing()) {
            hide();
        } else {
            show();
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void show() {
        // Anchors the popup under toggleButton with no horizontal shift and popupPaddingTop pixels
        // down.
        popup.showAsDropDown(toggleButton, 0, popupPaddingTop);
    }

    public void hide() {
        popup.dismiss();
    }
}
