/*
 * Adds a filling colour and opacity, under the keys fillingColor and fillingOpacity, to the
 * line-style base for annotations drawn with a fill.
 */
package com.welvitia.reader.annotations.model;

import com.google.gson.annotations.SerializedName;

/**
 * Classe de base pour les annotations ayant une couleur et une opacité de remplissage.
 */
public abstract class AbstractFilledEntity extends AbstractLineStyleEntity {
    public static final String FIELD_FILLING_COLOR = "fillingColor";
    public static final String FIELD_FILLING_OPACITY = "fillingOpacity";

    /**
     * Kept as the raw string; no parsing or format check happens here.
     */
    @SerializedName(FIELD_FILLING_COLOR)
    protected String fillingColor;

    /**
     * A primitive, so it holds 0 until it is set or its key is read.
     */
    @SerializedName(FIELD_FILLING_OPACITY)
    protected float fillingOpacity;


    public String getFillingColor() {
        return fillingColor;
    }

    public void setFillingColor(String pFillingColor) {
        fillingColor = pFillingColor;
    }

    public float getFillingOpacity() {
        return fillingOpacity;
    }

    public void setFillingOpacity(float pFillingOpacity) {
        fillingOpacity = pFillingOpacity;
    }
}
