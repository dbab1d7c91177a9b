package com.welvitia.reader.annotations.model;

import com.google.gson.annotations.SerializedName;

/**
 * Point of an annotation path, in book coordinates. The coordinates are kept as the strings
 * PointConverter writes ("%.6f" with a dot; points written before may hold a comma).
 */
public class PointEntity {
    public static final String FIELD_X = "x";
    public static final String FIELD_Y = "y";

    @SerializedName(FIELD_X)
    protected String x;

    @SerializedName(FIELD_Y)
    protected String y;


    public String getX() {
        return x;
    }

    public void setX(String pX) {
        x = pX;
    }

    public String getY() {
        return y;
    }

    public void setY(String pY) {
        y = pY;
    }
}
