/*
 * Concrete editor view that adds nothing to AbstractEditorView, so its editor is drawn and touched
 * only while enabled or previewing.
 */
package com.welvitia.reader.annotations.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Basic editor view
 *
 */
public class CaptureEditorView extends AbstractEditorView {

    public CaptureEditorView(Context context) {
        super(context);
    }

    public CaptureEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
