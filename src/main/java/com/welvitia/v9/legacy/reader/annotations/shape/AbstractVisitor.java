/*
 * Visitor in which every visit method does nothing, so subclasses override only the shape kinds
 * they handle.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

public class AbstractVisitor implements Visitor {

    @Override
    public void visit(BezierShape shape) {

    }

    @Override
    public void visit(LineBezierShape shape) {

    }
}
