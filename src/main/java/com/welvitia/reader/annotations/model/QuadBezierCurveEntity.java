/*
 * Holds one quadratic Bezier segment: the curve starts at begin, ends at end and bends toward
 * control without passing through it.
 */
package com.welvitia.reader.annotations.model;

public class QuadBezierCurveEntity {
    /**
     * No SerializedName annotations, so under Gson's default naming the field names serve as keys.
     */
    protected PointEntity begin;

    protected PointEntity control;

    protected PointEntity end;


    public PointEntity getBegin() {
        return begin;
    }

    public void setBegin(PointEntity pBegin) {
        begin = pBegin;
    }

    public PointEntity getControl() {
        return control;
    }

    public void setControl(PointEntity pControl) {
        control = pControl;
    }

    public PointEntity getEnd() {
        return end;
    }

    public void setEnd(PointEntity pEnd) {
        end = pEnd;
    }
}
