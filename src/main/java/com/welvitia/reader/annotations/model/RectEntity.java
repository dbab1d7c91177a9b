/*
 * Holds a box's position and size as four whole numbers, written to JSON by Gson under the key
 * constants below. Boxes compare and hash by value, so two separately built boxes with the same
 * numbers match in sets and maps.
 */
package com.welvitia.reader.annotations.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Box of a shape, a page or a capture, in whole book units. Serializable because the capture and
 * recording tables store it in a SERIALIZABLE column.
 */
public class RectEntity implements Serializable {
    /**
     * Java serialization checks this id when reading stored objects, so changing it makes boxes
     * already stored unreadable.
     */
    private static final long serialVersionUID = 1L;

    public static final String FIELD_X = "x";
    public static final String FIELD_Y = "y";
    public static final String FIELD_WIDTH = "width";
    public static final String FIELD_HEIGHT = "height";

    @SerializedName(FIELD_X)
    protected int x;

    @SerializedName(FIELD_Y)
    protected int y;

    @SerializedName(FIELD_WIDTH)
    protected int width;

    @SerializedName(FIELD_HEIGHT)
    protected int height;


    public int getX() {
        return x;
    }

    public void setX(int pX) {
        x = pX;
    }

    public int getY() {
        return y;
    }

    public void setY(int pY) {
        y = pY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int pWidth) {
        width = pWidth;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int pHeight) {
        height = pHeight;
    }

    /**
     * Two boxes are equal when their position and size are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof means a subclass instance never equals a plain
        // RectEntity, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RectEntity other = (RectEntity) o;
        return x == other.x && y == other.y && width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields equals compares, so equal boxes share a hash; x=1, y=2,
        // width=3, height=4 gives ((1*31+2)*31+3)*31+4 = 31810.
        int result = x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public String toString() {
        return "RectEntity{x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "}";
    }
}
