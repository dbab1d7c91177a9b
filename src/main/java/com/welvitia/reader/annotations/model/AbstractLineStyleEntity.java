package com.welvitia.reader.annotations.model;

import com.google.gson.annotations.SerializedName;
import com.welvitia.reader.annotations.shape.LineStyle;

/**
 * Classe de base pour les annotations ayant un style de ligne.
 */
public abstract class AbstractLineStyleEntity extends AbstractBasicEntity {
    public static final String FIELD_STYLE = "style";

    /**
     * Inherited by the bezier, filled, form and text entities. Null when the "style" key is
     * absent.
     */
    @SerializedName(FIELD_STYLE)
    protected LineStyle lineStyle;


    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(LineStyle pLineStyle) {
        lineStyle = pLineStyle;
    }
}
