package com.welvitia.reader.annotations.model;

import com.google.gson.annotations.SerializedName;

/**
 * Classe de base des annotations : couleur, épaisseur et opacité.
 */
public abstract class AbstractBasicEntity {
    public static final String FIELD_COLOR = "color";
    public static final String FIELD_THICKNESS = "thickness";
    public static final String FIELD_OPACITY = "opacity";

    /**
     * RRGGBB in upper case, without alpha, as ColorUtils writes it.
     */
    @SerializedName(FIELD_COLOR)
    protected String color;

    @SerializedName(FIELD_THICKNESS)
    protected int thickness;

    /**
     * Fraction from 0 to 1; the shapes hold it on a 255 scale.
     */
    @SerializedName(FIELD_OPACITY)
    protected float opacity;


    public String getColor() {
        return color;
    }

    public void setColor(String pColor) {
        color = pColor;
    }

    public int getThickness() {
        return thickness;
    }

    public void setThickness(int pThickness) {
        thickness = pThickness;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float pOpacity) {
        opacity = pOpacity;
    }
}
