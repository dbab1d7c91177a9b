/*
 * Adds a list of curve segments, stored under the JSON key bezierPath, to the line-style base
 * shared by drawn strokes.
 */
package com.welvitia.reader.annotations.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Classe de base pour les éléments basés Bezier.
 */
public abstract class AbstractBezierEntity extends AbstractLineStyleEntity {
    public static final String FIELD_BEZIER_PATH = "bezierPath";

    @SerializedName(FIELD_BEZIER_PATH)
    protected List<AbstractCurveEntity> curves;


    public List<AbstractCurveEntity> getCurves() {
        return curves;
    }

    public void setCurves(List<AbstractCurveEntity> pCurves) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show here.
        curves = pCurves;
    }
}
