/*
 * Holds one quadratic Bezier segment as a start point, one control point and an end point.
 */
package com.welvitia.v9.legacy.reader.annotations.model;

/**
 * It has no SerializedName annotations, so any Gson mapping uses the field names begin, control
 * and end.
 */
public class QuadBezierCurveEntity {

    protected PointEntity begin;
    protected PointEntity control;
    protected PointEntity end;

    public QuadBezierCurveEntity() {
    }

    public PointEntity getBegin() {
        return begin;
    }

    public void setBegin(PointEntity begin) {
        this.begin = begin;
    }

    public PointEntity getControl() {
        return control;
    }

    public void setControl(PointEntity control) {
        this.control = control;
    }

    public PointEntity getEnd() {
        return end;
    }

    public void setEnd(PointEntity end) {
        this.end = end;
    }
}
