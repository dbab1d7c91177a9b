/*
 * Groups the points of one path segment into four lists, each bound by Gson to its own key for
 * move, line, quadratic and cubic steps.
 */
package com.welvitia.v9.legacy.reader.annotations.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Concrete with a public no-argument constructor, so Gson can create each element of a
 * List<AbstractCurveEntity> directly.
 */
public class AbstractCurveEntity {

    /**
     * Any list whose key is absent from the JSON stays null, since the constructor sets no
     * defaults.
     */
    @SerializedName("ElementMoveToPoint")
    protected List<PointEntity> moveToPoint;
    @SerializedName("ElementAddLineToPoint")
    protected List<PointEntity> lineToPoint;
    @SerializedName("ElementAddQuadCurveToPoint")
    protected List<PointEntity> quadCurveToPoint;
    @SerializedName("ElementAddCurveToPoint")
    protected List<PointEntity> curveToPoint;

    public AbstractCurveEntity() {
    }

    public List<PointEntity> getMoveToPoint() {
        return moveToPoint;
    }

    public void setMoveToPoint(List<PointEntity> moveToPoint) {
        this.moveToPoint = moveToPoint;
    }

    public List<PointEntity> getLineToPoint() {
        return lineToPoint;
    }

    public void setLineToPoint(List<PointEntity> lineToPoint) {
        this.lineToPoint = lineToPoint;
    }

    public List<PointEntity> getQuadCurveToPoint() {
        return quadCurveToPoint;
    }

    public void setQuadCurveToPoint(List<PointEntity> quadCurveToPoint) {
        this.quadCurveToPoint = quadCurveToPoint;
    }

    public List<PointEntity> getCurveToPoint() {
        return curveToPoint;
    }

    public void setCurveToPoint(List<PointEntity> curveToPoint) {
        this.curveToPoint = curveToPoint;
    }
}
