/*
 * Abstract base for annotation shapes. It holds four capability flags, which stay false until a
 * setter turns them on, and default hooks for type, clicking and visiting that subclasses
 * override; TextShape and FormShape, for instance, return their own tool type from getType.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

public abstract class Shape extends Drawable implements Visitable {
    protected boolean canRotate;
    protected boolean canProportionallyResize;
    protected boolean canFreeResize;
    protected boolean canMove;


    public boolean canRotate() {
        return canRotate;
    }

    public void setCanRotate(boolean canRotate) {
        this.canRotate = canRotate;
    }

    public boolean canProportionallyResize() {
        return canProportionallyResize;
    }

    public void setCanProportionallyResize(boolean canProportionallyResize) {
        this.canProportionallyResize = canProportionallyResize;
    }

    public boolean canFreeResize() {
        return canFreeResize;
    }

    public void setCanFreeResize(boolean canFreeResize) {
        this.canFreeResize = canFreeResize;
    }

    public boolean canMove() {
        return canMove;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public Object getType() {
        return null;
    }

    /**
     * Shapes are not clickable by default, and onClick below does nothing unless a subclass
     * overrides both.
     */
    public boolean isClickable() {
        return false;
    }

    public void onClick() {

    }

    @Override
    public void accept(Visitor visitor) {

    }
}
