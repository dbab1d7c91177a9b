/*
 * A popup window built from a shared layout with header, content and footer areas, where the
 * second constructor picks the v3 variant of that layout. Each area keeps the visibility set in
 * the layout until setTitle, setContent or setFooter makes it visible. Added views build up in
 * content and footer.
 */
package com.welvitia.v9.legacy.reader;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;

public class Popup extends PopupWindow {

    private final LinearLayout content;
    private final LinearLayout footer;
    private final TextView header;
    private final View layout;
    private final View headerContainer;
    private final View footerContainer;

    public Popup(Activity activity) {
        super();

        // Inflated with no parent, so the root layout parameters from the XML are not applied.
        layout = activity.getLayoutInflater().inflate(R.layout.popup_shared, null);
        headerContainer = layout.findViewById(R.id.popup_header_container);
        header = layout.findViewById(R.id.popup_header);
        content = layout.findViewById(R.id.popup_content);
        footerContainer = layout.findViewById(R.id.popup_footer_container);
        footer = layout.findViewById(R.id.popup_footer);

        setContentView(layout);
        setBackgroundDrawable(null);
    }

    /**
     * The boolean only selects this constructor and its value is never read, so passing false
     * still uses the v3 layout.
     */
    public Popup(Activity activity, boolean v3) {
        super();

        layout = activity.getLayoutInflater().inflate(R.layout.popup_shared_v3, null);
        headerContainer = layout.findViewById(R.id.popup_header_container);
        header = layout.findViewById(R.id.popup_header);
        content = layout.findViewById(R.id.popup_content);
        footerContainer = layout.findViewById(R.id.popup_footer_container);
        footer = layout.findViewById(R.id.popup_footer);

        setContentView(layout);
        setBackgroundDrawable(null);
    }

    public void setTitle(String title) {
        headerContainer.setVisibility(View.VISIBLE);
        header.setText(title);
    }

    /**
     * Adds to any views already present, so calling it twice stacks both views, and setFooter
     * works the same way.
     */
    public void setContent(View v) {
        content.setVisibility(View.VISIBLE);
        content.addView(v);
    }

    public void setContentHeight(int px) {
        // Sets full width and a fixed pixel height, which assumes the content's parent is a
        // LinearLayout.
        content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px));
    }

    public void setFooter(View v) {
        footerContainer.setVisibility(View.VISIBLE);
        footer.addView(v);
    }
}
