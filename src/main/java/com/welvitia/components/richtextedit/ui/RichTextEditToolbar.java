/*
 * Toolbar from the editor library's horizontal toolbar. The one-argument constructor delegates
 * with null attributes, and the editing fragment keeps it only when the inflated toolbar is this
 * type.
 */
package com.welvitia.components.richtextedit.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.welvitia.components.richtextedit.controller.RichTextEditController;
import com.welvitia.components.rteditor.toolbar.HorizontalRTToolbar;

/**
 * Class that renders the Toolbar for the RichTextEdit components
 */

public class RichTextEditToolbar extends HorizontalRTToolbar {

    private RichTextEditController controller;

    public RichTextEditToolbar(Context context) {
        this(context, null);
    }

    public RichTextEditToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(RichTextEditController controller) {
        this.controller = controller;
    }

}
