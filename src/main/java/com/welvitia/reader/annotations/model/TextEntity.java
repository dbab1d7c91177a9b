/*
 * Describes a text box annotation: the filled base plus a TextFrameStyle and the box content, kept
 * as a string under the key html.
 */
package com.welvitia.reader.annotations.model;

import com.google.gson.annotations.SerializedName;
import com.welvitia.reader.annotations.shape.TextFrameStyle;

/**
 * Objet de type texte.
 */
public class TextEntity extends AbstractFilledEntity {
    public static final String FIELD_STYLE = "style";
    public static final String FIELD_HTML = "html";
    public static final String FIELD_BORDER_STYLE = "borderStyle";
    public static final String FIELD_BORDER_COLOR = "borderColor";
    public static final String FIELD_BORDER_OPACITY = "borderOpacity";

    @SerializedName(FIELD_FILLING_COLOR)
    protected String fillingColor;

    @SerializedName(FIELD_FILLING_OPACITY)
    protected float fillingOpacity;

    /**
     * Null until it is set.
     */
    @SerializedName(FIELD_STYLE)
    protected TextFrameStyle frameStyle;

    /**
     * Named text in Java but annotated html; the string is kept as given, with no parsing or
     * escaping here.
     */
    @SerializedName(FIELD_HTML)
    protected String text;


    public String getText() {
        return text;
    }

    public void setText(String pText) {
        text = pText;
    }


    public TextFrameStyle getFrameStyle() {
        return frameStyle;
    }

    public void setFrameStyle(TextFrameStyle pFrameStyle) {
        frameStyle = pFrameStyle;
    }

}
