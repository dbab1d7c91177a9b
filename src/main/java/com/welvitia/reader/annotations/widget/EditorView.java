package com.welvitia.reader.annotations.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * View laid over the reader page that draws the annotation Editor and hands it the touches. It
 * registers as the editor's update listener in setEditor, and, like the other editor views, draws
 * and takes touches only while the editor is enabled or in preview mode.
 */
public class EditorView extends AbstractEditorView {

    public EditorView(Context context) {
        super(context);
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
