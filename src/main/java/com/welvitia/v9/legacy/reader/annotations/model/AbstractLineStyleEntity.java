/*
 * Adds a LineStyle value under the Gson key "style" to what AbstractBasicEntity holds, and serves
 * as the base for the filled and Bezier entities.
 */
package com.welvitia.v9.legacy.reader.annotations.model;

import com.google.gson.annotations.SerializedName;
import com.welvitia.v9.legacy.reader.annotations.shape.LineStyle;

public abstract class AbstractLineStyleEntity extends AbstractBasicEntity {

    public static final String FIELD_STYLE = "style";

    @SerializedName(FIELD_STYLE)
    protected LineStyle lineStyle;

    public AbstractLineStyleEntity() {
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }
}
