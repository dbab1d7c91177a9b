/*
 * EditText from the rich-text editor library; its three constructors pass straight to RTEditText,
 * so it can be inflated from layout XML, as the editing fragment does. It holds the controller
 * reference that setController sets.
 */
package com.welvitia.components.richtextedit.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.welvitia.components.richtextedit.controller.RichTextEditController;
import com.welvitia.components.rteditor.rteditor.RTEditText;

public class RichTextEditPanel extends RTEditText {
    private RichTextEditController controller;

    public RichTextEditPanel(Context context) {
        super(context);
    }

    public RichTextEditPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichTextEditPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setController(RichTextEditController controller) {
        this.controller = controller;
    }


}
