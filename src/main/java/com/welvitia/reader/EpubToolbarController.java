/*
 * Drives the reader activity's toolbar: three mutually exclusive view-mode buttons (page, bank
 * resources, web) and a "my content" action button. setup must run after the activity's layout
 * exists and before other calls, because it looks up the views that the other methods dereference.
 * The current mode is a single int, and reloadViews marks only the matching button as selected.
 * Registered listeners receive onViewChanged on notifying mode switches and onAction when "my
 * content" is tapped.
 */
package com.welvitia.reader;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;

import java.util.ArrayList;
import java.util.List;

public class EpubToolbarController implements View.OnClickListener {
    /**
     * VIEW_ values are the modes stored in currentView; ACTION_MY_CONTENT is an action code for
     * onAction, setActionFlags and isSelected.
     */
    public static final int VIEW_UNDEFINED = -1;
    public static final int VIEW_PAGE = 0;
    public static final int VIEW_BANK_RESOURCES = 1;
    public static final int VIEW_WEB = 2;
    public static final int ACTION_MY_CONTENT = 3;

    private EPUBReaderActivity epubReaderActivity;
    private ImageView bankResourcesView;
    private ImageView pageView;
    private ImageView webView;
    private int currentView = VIEW_UNDEFINED;
    private View toolbarContentView;
    private AppCompatImageView toolbarContentIconView;
    private TextView toolbarContentTitleView;

    private List<EpubToolbarControllerListener> listeners = new ArrayList<>();

    /**
     * Distinct bits, so callers can combine them with | in setActionFlags.
     */
    public static final int FLAG_DEFAULT = 0x01;
    public static final int FLAG_VISIBLE = 0x02;
    public static final int FLAG_INVISIBLE = 0x04;
    public static final int FLAG_SELECTED = 0x08;

    public interface EpubToolbarControllerListener {
        void onViewChanged(int newView);
        void onAction(int action);
    }

    public EpubToolbarController(EPUBReaderActivity epubReaderActivity) {
        this.epubReaderActivity = epubReaderActivity;
    }

    /**
     * Hides all three mode buttons first, then shows page and bank resources with page as the
     * current view if bank resources exist. Hermione mode shows page and web but does not change
     * currentView, so without bank resources nothing is selected (VIEW_UNDEFINED).
     */
    public void setup() {
        toolbarContentView = epubReaderActivity.findViewById(R.id.toolbar_my_content);
        toolbarContentIconView = (AppCompatImageView)epubReaderActivity.findViewById(R.id.toolbar_my_content_icon);
        toolbarContentTitleView = (TextView)epubReaderActivity.findViewById(R.id.toolbar_my_content_title);
        pageView = (ImageView)epubReaderActivity.findViewById(R.id.tb_page_fxl);
        webView = (ImageView)epubReaderActivity.findViewById(R.id.tb_page_web);
        bankResourcesView = (ImageView)epubReaderActivity.findViewById(R.id.tb_page_resources);
        pageView.setOnClickListener(this);
        webView.setOnClickListener(this);
        bankResourcesView.setOnClickListener(this);
        toolbarContentView.setOnClickListener(this);
        bankResourcesView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        pageView.setVisibility(View.GONE);
        if( epubReaderActivity.hasBankResources() ) {
            currentView = VIEW_PAGE;
            bankResourcesView.setVisibility(View.VISIBLE);
            pageView.setVisibility(View.VISIBLE);
            pageView.setSelected(true);
        }

        if( epubReaderActivity.isHermioneEnabled() ) {
            pageView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
        }

        reloadViews();
    }

    public void setCurrentView(int newView) {
        setCurrentView(newView, true);
    }

    /**
     * Does nothing for the same value; with animated false the selection updates but listeners are
     * not told.
     */
    public void setCurrentView(int newView, boolean animated) {
        if( currentView==newView ) return;
        currentView = newView;
        reloadViews();
        if( animated==false ) return;
        for(EpubToolbarControllerListener listener : listeners) listener.onViewChanged(currentView);
    }

    public int getCurrentView() {
        return currentView;
    }

    private void fireOnAction(int action) {
        for(EpubToolbarControllerListener listener : listeners) listener.onAction(action);
    }

    private void reloadViews() {
        pageView.setSelected(currentView==VIEW_PAGE);
        webView.setSelected(currentView==VIEW_WEB);
        bankResourcesView.setSelected(currentView==VIEW_BANK_RESOURCES);
    }

    private void reloadView(AppCompatImageView iconView, TextView titleView, boolean selected) {
        int color = (selected) ? epubReaderActivity.getResources().getColor(R.color.material_color_accent) : Color.WHITE;
        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(color));
        titleView.setTextColor(color);
    }

    public void addListener(EpubToolbarControllerListener listener) {
        // Ignores duplicates, so a listener is notified once per event.
        if( listeners.contains(listener)==false ) listeners.add(listener);
    }

    public void removeListener(EpubToolbarControllerListener listener) {
        if( listeners.contains(listener) ) listeners.remove(listener);
    }

    @Override
    public void onClick(View view) {
        if( view==pageView ) setCurrentView(VIEW_PAGE);
        else if( view==bankResourcesView ) setCurrentView(VIEW_BANK_RESOURCES);
        else if( view==webView ) setCurrentView(VIEW_WEB);
        else if( view==toolbarContentView ) fireOnAction(ACTION_MY_CONTENT);
    }

    /**
     * Only ACTION_MY_CONTENT is handled; FLAG_VISIBLE is applied after FLAG_INVISIBLE and wins if
     * both are set, and a flag without FLAG_SELECTED always deselects.
     */
    public void setActionFlags(int action, int flag) {
        if( action==ACTION_MY_CONTENT ) {
            if( (flag & FLAG_INVISIBLE)==FLAG_INVISIBLE ) toolbarContentView.setVisibility(View.GONE);
            if( (flag & FLAG_VISIBLE)==FLAG_VISIBLE ) toolbarContentView.setVisibility(View.VISIBLE);
            reloadView(toolbarContentIconView, toolbarContentTitleView, (flag & FLAG_SELECTED)==FLAG_SELECTED);
        }
    }

    /**
     * Derives selection from the title colour that reloadView set, rather than from stored state.
     */
    public boolean isSelected(int action) {
        if( action==ACTION_MY_CONTENT ) {
            return (toolbarContentTitleView.getCurrentTextColor() == epubReaderActivity.getResources().getColor(R.color.material_color_accent));
        }
        return false;
    }
}
