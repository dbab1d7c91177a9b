/*
 * A `PopupWindow` built from a shared layout with header, content and footer sections. The
 * constructors inflate one of two layouts and look up those sections, and each section is made
 * visible when the matching setter fills it.
 */
package com.welvitia.reader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;

public class Popup extends PopupWindow {
    private View layout;
    private TextView header;
    private LinearLayout footer;
    private LinearLayout content;
    private View headerContainer;
    private View footerContainer;
    public Popup(Activity activity) {
        super();
        // Inflated with no parent because the popup window hosts it; clearing the background
        // removes the window's default drawable.
        layout = activity.getLayoutInflater().inflate(R.layout.popup_shared, null);
        headerContainer = layout.findViewById(R.id.popup_header_container);
        header = (TextView)layout.findViewById(R.id.popup_header);
        content = (LinearLayout) layout.findViewById(R.id.popup_content);
        footerContainer = layout.findViewById(R.id.popup_footer_container);
        footer = (LinearLayout) layout.findViewById(R.id.popup_footer);
        setContentView(layout);
        this.setBackgroundDrawable(null);
    }
    /**
     * The value of `v3` is never read; calling this constructor always inflates the v3 layout.
     */
    public Popup(Activity activity, boolean v3) {
        super();
        layout = activity.getLayoutInflater().inflate(R.layout.popup_shared_v3, null);
        headerContainer = layout.findViewById(R.id.popup_header_container);
        header = (TextView)layout.findViewById(R.id.popup_header);
        content = (LinearLayout) layout.findViewById(R.id.popup_content);
        footerContainer = layout.findViewById(R.id.popup_footer_container);
        footer = (LinearLayout) layout.findViewById(R.id.popup_footer);
        setContentView(layout);
        this.setBackgroundDrawable(null);
    }

    public void setTitle(String title) {
        headerContainer.setVisibility(View.VISIBLE);
        header.setText(title);
    }

    public void setContent(View contentView) {
        content.setVisibility(View.VISIBLE);
        // Views are appended, so calling this twice stacks both views in the content area.
        content.addView(contentView);
    }

    public void setContentHeight(int height) {
        // Replaces the content's layout params with full width and the given height in pixels.
        content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void setFooter(View footerView) {
        footerContainer.setVisibility(View.VISIBLE);
        // Views are appended, as in `setContent`.
        footer.addView(footerView);
    }

}
