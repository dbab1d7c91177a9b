/*
 * Describes a line annotation: a Bezier path plus a LineForm choice and a LineArrow choice.
 */
package com.welvitia.reader.annotations.model;

import com.welvitia.reader.annotations.shape.LineArrow;
import com.welvitia.reader.annotations.shape.LineForm;

/**
 * Objet représentant une ligne.
 */
public class LineEntity extends AbstractBezierEntity {
    public static final String FIELD_FORM_STYLE = "formStyle";
    public static final String FIELD_ARROW_STYLE = "arrowStyle";
    public static final String FIELD_LINE_STYLE = "lineStyle";

    /**
     * These two fields carry no SerializedName annotation, so under Gson's default naming they use
     * their own names, lineForm and lineArrow, as keys.
     */
    protected LineForm lineForm;

    protected LineArrow lineArrow;


    public LineForm getLineForm() {
        return lineForm;
    }

    public void setLineForm(LineForm pLineForm) {
        lineForm = pLineForm;
    }

    public LineArrow getLineArrow() {
        return lineArrow;
    }

    public void setLineArrow(LineArrow pLineArrow) {
        lineArrow = pLineArrow;
    }
}
