/*
 * Hosts an editor inside an Android view. setEditor registers the view as the editor's update
 * listener, touches are passed to the editor and drawing goes to its render method, but only while
 * the editor is enabled or in preview mode.
 */
package com.welvitia.reader.annotations.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvitia.reader.annotations.editor.AbstractEditor;
import com.welvitia.reader.annotations.editor.sm.OnUpdateListener;

public abstract class AbstractEditorView extends View implements OnUpdateListener {

    /**
     * Public and unguarded, so subclasses read it directly and it may be null until setEditor is
     * called.
     */
    public AbstractEditor editor;

    public AbstractEditorView(Context context) {
        super(context);
    }

    public AbstractEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditor(AbstractEditor editor) {
        this.editor = editor;
        if (editor != null) {
            editor.setOnUpdateListener(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while inactive leaves the touch unconsumed, so it can reach views
        // underneath.
        if (editor == null || !(editor.isEnable() || editor.isPreviewMode()))
            return false;

        boolean result = editor.onTouchEvent(event);
        invalidate();
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (editor != null && (editor.isEnable() || editor.isPreviewMode())) {
            editor.render(canvas);
        }
    }

    @Override
    public void onEditModeOff() {
        /* do nothing */
    }

    @Override
    public void onEditModeOn() {
        /* do nothing */
    }

    @Override
    public void invalidate() {
        // The real invalidate is posted to the UI thread's queue, so editor callbacks can ask for
        // a redraw from any thread and the redraw happens on a later pass.
        post(new Runnable() {
            @Override
            public void run() {
                AbstractEditorView.super.invalidate();
            }
        });
    }
}
