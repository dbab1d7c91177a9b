/*
 * Shows a rich-text editor panel over a rectangle of the page, placed by the scale and offset
 * given through setScale and setTranslate, and swaps the reader toolbar for a formatting toolbar
 * while editing. init, run from the constructor, finds the panel, hides the toolbar's link button,
 * hands the toolbar and panel to RTEditorManager, and adds a watcher that fades the formatting
 * toolbar while text is being inserted. hide restores the reader toolbar, clears the panel and
 * hides the keyboard, so getText must be read before it. keyboardDidAppear and
 * keyboardDidDisappear pin the formatting toolbar above the keyboard and back to the parent
 * bottom.
 */
package com.welvitia.reader.annotations;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welvitia.components.richtextedit.controller.RichTextEditController;
import com.welvitia.components.richtextedit.ui.RichTextEditPanel;
import com.welvitia.components.rteditor.RTEditorManager;
import com.welvitia.components.rteditor.toolbar.HorizontalRTToolbar;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.ToolbarWrapper;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.util.KeyboardUtils;

public class RichTextEditorController {

    private Context context;
    private ViewGroup toolbarContainer;

    private View layoutEditor;
    private View layoutToolbar;

    private RichTextEditPanel panel;
    private HorizontalRTToolbar toolbar;
    private RichTextEditController controller;
    private boolean keyboardIsDisplayed;



    /**
     * Created with no argument, so it posts to the looper of the thread that builds the
     * controller.
     */
    private final Handler handler = new Handler();

    private HorizontalRTToolbar rtToolbar2;
    private ToolbarWrapper toolbox;

    public RichTextEditorController(Context context, View layoutEditor, View layoutToolbar, ViewGroup tc, HorizontalRTToolbar rtToolbar2, ToolbarWrapper toolbarWrapper) {
        this.context = context;
        this.layoutEditor = layoutEditor;
        this.layoutToolbar = layoutToolbar;
        this.toolbarContainer = tc;
        this.rtToolbar2 = rtToolbar2;
        this.toolbox = toolbarWrapper;

        init();
    }

    /**
     * x is the cursor's horizontal offset inside the panel's text layout, and y is the panel's top
     * on screen plus the bottom of the cursor's line, capped at the measured height; a line bottom
     * of 900 in a panel 600 high gives top plus 600. The panel must already be laid out for
     * getLayout to return a layout.
     */
    public android.graphics.Point getTextEditorCurrentCursorPosition() {
        android.graphics.Point point = new android.graphics.Point();
        int offset = panel.getSelectionStart();

        Layout layout = panel.getLayout();
        int line = layout.getLineForOffset(offset);
        int baseline = layout.getLineBottom(line);
        int actualHeight = panel.getMeasuredHeight();

        int[] location = new int[2];
        panel.getLocationOnScreen(location);

        point.x = (int)layout.getPrimaryHorizontal(offset);
        point.y = location[1] + Math.min(baseline, actualHeight);

        return point;
    }


    /**
     * Kept so each new insertion can cancel the pending restore before scheduling another.
     */
    private Runnable toolbarVisibleTranslation;

    private void init() {
        panel = (RichTextEditPanel) layoutEditor.findViewById(R.id.richtext_panel);
        rtToolbar2.findViewById(R.id.toolbar_link).setVisibility(View.GONE);
        RTEditorManager.getInstance().configToolbar(toolbarContainer, rtToolbar2);
        RTEditorManager.getInstance().configEditor(panel);

        panel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // count is the number of inserted characters, so pure deletions never fade the
                    // toolbar.
                    if (count > 0) {
                        // fade the toolbar while typing, restore it after a short delay
                        layoutToolbar.animate().alpha(.3f);

                        // Cancelling the earlier restore keeps the toolbar faded until 1200 ms
                        // after the last insertion.
                        if (toolbarVisibleTranslation != null) {
                            handler.removeCallbacks(toolbarVisibleTranslation);
                        }

                        toolbarVisibleTranslation = new Runnable() {
                            @Override
                            public void run() {
                                layoutToolbar.animate().alpha(1f);
                            }
                        };

                        handler.postDelayed(toolbarVisibleTranslation, 1200);
                    }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Defaults of scale 1 and a zero offset place the editor at the rectangle's raw
        // coordinates until the setters are called.
        scale = 1;
        translate = new Point();

        keyboardIsDisplayed = false;
    }


    private float scale;
    public void setScale(float scale) {
        this.scale = scale;
    }

    private Point translate;
    public void setTranslate(Point translate) {
        this.translate = translate;
    }

    public void show(Rect rect, CharSequence text) {
        layoutEditor.setVisibility(View.VISIBLE);
        layoutToolbar.setVisibility(View.VISIBLE);

        // The reader toolbar stays hidden until hide calls show on it.
        toolbox.hide();

        // The size is the unscaled rectangle and only the margins are scaled and offset; with
        // rect.left 100, scale 2 and translate.x 30 the left margin is 230. The panel is then
        // scaled visually with setScaleX and setScaleY.
        ViewGroup.LayoutParams lpEditor = new FrameLayout.LayoutParams((int) rect.width(), (int) rect.height());
        ((FrameLayout.LayoutParams)lpEditor).leftMargin = (int)(rect.left * scale + translate.x);
        ((FrameLayout.LayoutParams)lpEditor).topMargin = (int)(rect.top * scale + translate.y);
        panel.setLayoutParams(lpEditor);
        panel.setText(text);
        panel.setScaleX(scale);
        panel.setScaleY(scale);
        panel.requestFocus();

        KeyboardUtils.showKeyboard(panel);
    }

    public CharSequence getText() {
        return panel.getText();
    }

    public void hide() {
        layoutEditor.setVisibility(View.GONE);
        layoutToolbar.setVisibility(View.GONE);
        toolbox.show();
        panel.setText("");
        KeyboardUtils.hideKeyboard(panel);
    }

    public void keyboardDidAppear(int height) {
        keyboardIsDisplayed = true;

        layoutToolbar.getHeight();

        // A bottom margin equal to the keyboard height sits the toolbar just above the keyboard; a
        // height of 800 puts it 800 px up from the parent's bottom.
        RelativeLayout.LayoutParams lpEditor = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lpEditor.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpEditor.setMargins(0, 0, 0, height);
        layoutToolbar.setLayoutParams(lpEditor);
    }

    public void keyboardDidDisappear() {

        // Re-lays out the toolbar only after an appearance was recorded, so repeated disappear
        // calls leave it alone.
        if (keyboardIsDisplayed) {
            RelativeLayout.LayoutParams lpEditor = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            lpEditor.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutToolbar.setLayoutParams(lpEditor);
        }

        keyboardIsDisplayed = false;
    }


}
