/*
 * Holds one segment of a drawn path as four point lists, one per path element kind, each annotated
 * with its own JSON key. Any list stays null until it is set or its key is read.
 */
package com.welvitia.reader.annotations.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Not declared abstract, so Gson can create it directly as the element type of the curve lists in
 * the Bezier base.
 */
public class AbstractCurveEntity {
    @SerializedName("ElementMoveToPoint")
    protected List<PointEntity> moveToPoint;

    @SerializedName("ElementAddLineToPoint")
    protected List<PointEntity> lineToPoint;

    @SerializedName("ElementAddQuadCurveToPoint")
    protected List<PointEntity> quadCurveToPoint;

    /**
     * Nothing here checks how the point counts of the four lists relate to one another.
     */
    @SerializedName("ElementAddCurveToPoint")
    protected List<PointEntity> curveToPoint;


    public List<PointEntity> getMoveToPoint() {
        return moveToPoint;
    }

    public void setMoveToPoint(List<PointEntity> pMoveToPoint) {
        moveToPoint = pMoveToPoint;
    }

    public List<PointEntity> getLineToPoint() {
        return lineToPoint;
    }

    public void setLineToPoint(List<PointEntity> pLineToPoint) {
        lineToPoint = pLineToPoint;
    }

    public List<PointEntity> getQuadCurveToPoint() {
        return quadCurveToPoint;
    }

    public void setQuadCurveToPoint(List<PointEntity> pQuadCurveToPoint) {
        quadCurveToPoint = pQuadCurveToPoint;
    }

    public List<PointEntity> getCurveToPoint() {
        return curveToPoint;
    }

    public void setCurveToPoint(List<PointEntity> pCurveToPoint) {
        curveToPoint = pCurveToPoint;
    }
}
