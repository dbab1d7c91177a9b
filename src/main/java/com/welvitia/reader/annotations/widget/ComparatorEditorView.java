/*
 * Editor view that draws its editor whenever one is set, skipping the enabled or preview check the
 * base class applies to drawing, while touch handling stays inherited.
 */
package com.welvitia.reader.annotations.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class ComparatorEditorView extends AbstractEditorView {

    public ComparatorEditorView(Context context) {
        super(context);
    }

    public ComparatorEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (editor != null)
            editor.render(canvas);
    }
}
