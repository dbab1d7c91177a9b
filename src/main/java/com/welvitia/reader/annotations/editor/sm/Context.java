/*
 * Services that touch states call on their hosting editor. These cover the active shape,
 * hit-testing by point or by circle, adding and removing shapes, undo, a text editor overlay with
 * its text, a popup, centering a shape, the viewport and redraw.
 */
package com.welvitia.reader.annotations.editor.sm;

import com.welvitia.reader.annotations.geometry.Circle;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.tool.ShapeProvider;

public interface Context {

    Shape getActiveShape();

    Rect getViewPort();

    ShapeProvider getShapeProvider();

    Shape findShape(Point point);

    Shape findShape(Circle circle);

    void setActiveShape(Shape shape);

    void clearActiveShape();

    /**
     * The flag chooses whether the clear is reported as a selection change; AbstractContext clears
     * silently when it is false.
     */
    void clearActiveShape(boolean removed);

    void onAction(Object action);

    void saveUndo();

    void showEditor(Rect frame, CharSequence text);

    CharSequence getText();

    void hideEditor();

    void invalidate();

    void centerShape(Shape shape);

    void addShape(Shape shape);

    void removeShape(Shape shape);

    void showPopup();
}
