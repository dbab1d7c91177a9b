package com.welvitia.reader.annotations.geometry;

/**
 * Circle given by its center and radius, used for the eraser hit tests in CollisionUtils. It is not
 * a Curve, so it takes no part in the Visitor walk over path pieces.
 */
public class Circle {

    /**
     * Starts at the origin, so the frame of an eraser built on a new circle can be computed before
     * the first touch sets the center.
     */
    public Point center = new Point();
    public float radius;

    public Circle() {
    }

    /**
     * Keeps the given point itself; later changes to that point move the circle.
     */
    public void setCenter(Point center) {
        this.center = center;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
