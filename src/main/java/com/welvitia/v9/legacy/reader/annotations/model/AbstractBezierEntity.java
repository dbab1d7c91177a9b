/*
 * Holds the list of curve records that Gson reads from and writes to the "bezierPath" key, on top
 * of the line style inherited from AbstractLineStyleEntity.
 */
package com.welvitia.v9.legacy.reader.annotations.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class AbstractBezierEntity extends AbstractLineStyleEntity {

    public static final String FIELD_BEZIER_PATH = "bezierPath";

    @SerializedName(FIELD_BEZIER_PATH)
    protected List<AbstractCurveEntity> curves;

    public AbstractBezierEntity() {
    }

    public List<AbstractCurveEntity> getCurves() {
        return curves;
    }

    public void setCurves(List<AbstractCurveEntity> curves) {
        this.curves = curves;
    }
}
