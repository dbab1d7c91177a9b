package com.welvitia.custome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * EditText that shows a fixed prefix before the editable text. The prefix is drawn, not part of
 * the text: getText() returns only what the user typed, and callers that want the full title
 * join getPrefix() and getText() themselves.
 */
public class PrefixedEditText extends AppCompatEditText {

    private String prefix = "";

    /**
     * Left padding before any prefix was set. The prefix is drawn there and the text starts after
     * it. -1 until the first setPrefix.
     */
    private int basePaddingLeft = -1;

    public PrefixedEditText(Context context) {
        super(context);
    }

    public PrefixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrefixedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null prefix counts as empty. The text is pushed right by the prefix width, measured with
     * the current text size.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
        if (basePaddingLeft < 0) {
            basePaddingLeft = getPaddingLeft();
        }
        int prefixWidth = (int) Math.ceil(getPaint().measureText(this.prefix));
        setPadding(basePaddingLeft + prefixWidth, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    public String getPrefix() {
        return prefix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (prefix.length() > 0) {
            Paint paint = getPaint();
            paint.setColor(getCurrentTextColor());
            // getScrollX keeps the prefix in place while a long single line scrolls.
            canvas.drawText(prefix, basePaddingLeft + getScrollX(), getLineBounds(0, null), paint);
        }
    }
}
