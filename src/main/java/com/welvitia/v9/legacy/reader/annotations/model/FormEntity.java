/*
 * Adds a FormStyle, bound to the Gson key "style", on top of the fill and line style inherited
 * from AbstractFilledEntity.
 */
package com.welvitia.v9.legacy.reader.annotations.model;

import com.google.gson.annotations.SerializedName;
import com.welvitia.v9.legacy.reader.annotations.shape.FormStyle;

public class FormEntity extends AbstractFilledEntity {

    public static final String FIELD_BORDER_COLOR = "borderColor";
    public static final String FIELD_BORDER_STYLE = "borderStyle";
    public static final String FIELD_BORDER_OPACITY = "borderOpacity";
    public static final String FIELD_STYLE = "style";

    /**
     * A missing key leaves formStyle null.
     */
    @SerializedName(FIELD_STYLE)
    protected FormStyle formStyle;

    public FormEntity() {
    }

    public FormStyle getFormStyle() {
        return formStyle;
    }

    public void setFormStyle(FormStyle formStyle) {
        this.formStyle = formStyle;
    }
}
