/*
 * Implements the shape Visitor with empty visit bodies for both shape kinds, so a subclass
 * overrides only what it needs.
 */
package com.welvitia.reader.annotations.shape;

public class AbstractVisitor implements Visitor {


    @Override
    public void visit(BezierShape pen) {
    }

    @Override
    public void visit(LineBezierShape lineShape) {

    }
}
