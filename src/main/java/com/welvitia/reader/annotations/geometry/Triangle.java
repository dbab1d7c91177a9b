package com.welvitia.reader.annotations.geometry;

/**
 * Three corners, as LineBezierShape builds its arrow heads: first is the tip, second and third the
 * ends of the base. The points are kept as given, not copied.
 */
public class Triangle {

    public Point first;
    public Point second;
    public Point third;

    public Triangle(Point first, Point second, Point third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
