/*
 * Adds a fill colour string and a fill opacity to the line style entities, each bound to the Gson
 * key named by its public constant.
 */
package com.welvitia.v9.legacy.reader.annotations.model;

import com.google.gson.annotations.SerializedName;

public abstract class AbstractFilledEntity extends AbstractLineStyleEntity {

    public static final String FIELD_FILLING_COLOR = "fillingColor";
    public static final String FIELD_FILLING_OPACITY = "fillingOpacity";

    @SerializedName(FIELD_FILLING_COLOR)
    protected String fillingColor;
    /**
     * A primitive float, so a missing "fillingOpacity" key leaves it at 0 rather than null.
     */
    @SerializedName(FIELD_FILLING_OPACITY)
    protected float fillingOpacity;

    public AbstractFilledEntity() {
    }

    public String getFillingColor() {
        return fillingColor;
    }

    public void setFillingColor(String fillingColor) {
        this.fillingColor = fillingColor;
    }

    public float getFillingOpacity() {
        return fillingOpacity;
    }

    public void setFillingOpacity(float fillingOpacity) {
        this.fillingOpacity = fillingOpacity;
    }
}
