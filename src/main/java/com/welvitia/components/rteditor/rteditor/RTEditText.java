package com.welvitia.components.rteditor.rteditor;

import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.welvitia.components.rteditor.rteditor.api.format.RTFormat;
import com.welvitia.components.rteditor.rteditor.effects.Effect;
import com.welvitia.components.rteditor.rteditor.spans.LinkSpan;
import com.welvitia.components.rteditor.rteditor.utils.Selection;

/**
 * EditText that holds rich text: effects (Effects) are applied to its selection as spans, and the
 * text is given back as HTML. Rich-text editing is off until setRichTextEditing or
 * RTManager.registerEditor turns it on; while off, effects are not applied and the HTML is the
 * plain text, escaped.
 */
public class RTEditText extends EditText {

    /** What an RTManager hears from the editors registered with it. */
    interface EditorListener {

        void onSelectionChanged(RTEditText editor);

        void onFocusChanged(RTEditText editor, boolean focused);
    }

    private boolean richTextEditing;
    private EditorListener listener;

    public RTEditText(Context context) {
        super(context);
    }

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RTEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Turns rich-text editing on or off and shows content: HTML when on (its links become
     * LinkSpans), plain text when off. A null content is an empty text.
     */
    public void setRichTextEditing(boolean useRichTextEditing, String content) {
        richTextEditing = useRichTextEditing;
        if (content == null) {
            content = "";
        }
        if (useRichTextEditing) {
            setText(fromHtml(content));
        } else {
            setText(content);
        }
    }

    /** Turns rich-text editing on or off, keeping the text. */
    void setRichTextEditing(boolean useRichTextEditing) {
        richTextEditing = useRichTextEditing;
    }

    void setEditorListener(EditorListener listener) {
        this.listener = listener;
    }

    /**
     * The text in the given format. With rich-text editing off, the plain text escaped for HTML.
     */
    public String getText(RTFormat format) {
        if (richTextEditing) {
            return Html.toHtml(getText());
        }
        return Html.escapeHtml(getText());
    }

    /**
     * Applies the effect with the value to the selected text (nothing while rich-text editing is
     * off).
     */
    public <T> void applyEffect(Effect<T> effect, T value) {
        if (!richTextEditing) {
            return;
        }
        effect.applyToSelection(getText(), getSelection(), value);
        if (listener != null) {
            listener.onSelectionChanged(this);
        }
    }

    public Selection getSelection() {
        return new Selection(getSelectionStart(), getSelectionEnd());
    }

    public String getSelectedText() {
        Selection selection = getSelection();
        return getText().subSequence(selection.start(), selection.end()).toString();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // TextView's constructor sets the text before the listener can be set
        if (listener != null) {
            listener.onSelectionChanged(this);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (listener != null) {
            listener.onFocusChanged(this, focused);
        }
    }

    /**
     * The HTML as Spannable text, with LinkSpans in place of the parsed links and without the line
     * breaks that the parser puts after the last paragraph.
     */
    @SuppressWarnings("deprecation")
    private static Spannable fromHtml(String html) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
        while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text.delete(text.length() - 1, text.length());
        }
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new LinkSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
