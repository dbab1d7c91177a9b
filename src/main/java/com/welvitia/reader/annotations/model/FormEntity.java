/*
 * Describes a geometric form annotation: the filled line-style base plus a FormStyle value
 * annotated with the key style.
 */
package com.welvitia.reader.annotations.model;

import com.google.gson.annotations.SerializedName;
import com.welvitia.reader.annotations.shape.FormStyle;

/**
 * Objet représentant une forme géométrique.
 */
public class FormEntity extends AbstractFilledEntity {
    public static final String FIELD_STYLE = "style";
    public static final String FIELD_BORDER_STYLE = "borderStyle";
    public static final String FIELD_BORDER_COLOR = "borderColor";
    public static final String FIELD_BORDER_OPACITY = "borderOpacity";

    /**
     * Null until it is set.
     */
    @SerializedName(FIELD_STYLE)
    protected FormStyle formStyle;

    public FormStyle getFormStyle() {
        return formStyle;
    }

    public void setFormStyle(FormStyle pFormStyle) {
        formStyle = pFormStyle;
    }

}
