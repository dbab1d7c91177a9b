/*
 * Extends the Bezier path with a LineForm under "formStyle" and a LineArrow under "arrowStyle", so
 * a line carries its curves, its form and its arrow settings.
 */
package com.welvitia.v9.legacy.reader.annotations.model;

import com.google.gson.annotations.SerializedName;
import com.welvitia.v9.legacy.reader.annotations.shape.LineArrow;
import com.welvitia.v9.legacy.reader.annotations.shape.LineForm;

public class LineEntity extends AbstractBezierEntity {

    public static final String FIELD_ARROW_STYLE = "arrowStyle";
    public static final String FIELD_LINE_STYLE = "lineStyle";
    public static final String FIELD_FORM_STYLE = "formStyle";

    /**
     * The field and key names differ: lineForm maps to "formStyle", not to FIELD_LINE_STYLE.
     */
    @SerializedName(FIELD_FORM_STYLE)
    protected LineForm lineForm;
    @SerializedName(FIELD_ARROW_STYLE)
    protected LineArrow lineArrow;

    public LineEntity() {
    }

    public LineForm getLineForm() {
        return lineForm;
    }

    public void setLineForm(LineForm lineForm) {
        this.lineForm = lineForm;
    }

    public LineArrow getLineArrow() {
        return lineArrow;
    }

    public void setLineArrow(LineArrow lineArrow) {
        this.lineArrow = lineArrow;
    }
}
