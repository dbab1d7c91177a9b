/*
 * Text box record: its HTML body under "html" and a TextFrameStyle under "style", on top of the
 * fill and line style from AbstractFilledEntity.
 */
package com.welvitia.v9.legacy.reader.annotations.model;

import com.google.gson.annotations.SerializedName;
import com.welvitia.v9.legacy.reader.annotations.shape.TextFrameStyle;

public class TextEntity extends AbstractFilledEntity {

    public static final String FIELD_HTML = "html";
    public static final String FIELD_BORDER_COLOR = "borderColor";
    public static final String FIELD_BORDER_STYLE = "borderStyle";
    public static final String FIELD_BORDER_OPACITY = "borderOpacity";
    public static final String FIELD_STYLE = "style";

    /**
     * The getter and setter pass the HTML string through unchanged; nothing here parses it.
     */
    @SerializedName(FIELD_HTML)
    protected String text;
    /**
     * A missing key leaves the frame style null.
     */
    @SerializedName(FIELD_STYLE)
    protected TextFrameStyle frameStyle;
    @SerializedName(FIELD_FILLING_COLOR)
    protected String fillingColor;
    @SerializedName(FIELD_FILLING_OPACITY)
    protected float fillingOpacity;


    public TextEntity() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextFrameStyle getFrameStyle() {
        return frameStyle;
    }

    public void setFrameStyle(TextFrameStyle frameStyle) {
        this.frameStyle = frameStyle;
    }
}
