/*
 * Converts a point between device coordinates in the model and book coordinates stored as strings
 * in the entity. It uses the context's translate methods on each axis. Values are written in one
 * fixed format and parsed back with either a comma or a dot as decimal separator.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.Converter;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.legacy.reader.annotations.model.PointEntity;

import java.util.Locale;

public class PointConverter implements Converter<Point, PointEntity> {

    @Override
    public PointEntity convertModelToEntity(ConverterService converterService, Context context, Point model) {
        PointEntity cp = new PointEntity();
        // Each axis is translated from device to book space before formatting, x with the x
        // translation and y with the y translation.
        cp.setX(toString(context.translateToBookX(model.x)));
        cp.setY(toString(context.translateToBookY(model.y)));
        return cp;
    }

    private String toString(float f) {
        // Uses six decimals, with Latin digits and a dot whatever the locale, e.g. "12.500000".
        return String.format(Locale.US, "%.6f", f);
    }

    @Override
    public Point convertEntityToModel(ConverterService converterService, Context context, PointEntity entity) {
        Point point = new Point();
        // Parses both strings first, then maps them back from book to device space on their own
        // axes.
        point.set(context.translateToDeviceX(parseString(entity.getX())), context.translateToDeviceY(parseString(entity.getY())));
        return point;
    }

    private float parseString(String stringFloat) {
        // Replaces commas with dots so values written with a comma separator still parse, for
        // example "12,5" becomes 12.5. A null string throws NullPointerException.
        return Float.parseFloat(stringFloat.replaceAll(",", "."));
    }

}
