/*
 * Operations the editor states use to reach the surrounding view: the active shape, adding and
 * removing shapes, hit-testing, undo, redraw, the text editor and the popup. AbstractContext gives
 * a base with no-op defaults.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm;

import com.welvitia.v9.legacy.reader.annotations.geometry.Circle;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;
import com.welvitia.v9.legacy.reader.annotations.tool.ShapeProvider;

public interface Context {

    Shape getActiveShape();

    void setActiveShape(Shape shape);

    void clearActiveShape();

    /**
     * In AbstractContext, false skips the onShapeSelected hook.
     */
    void clearActiveShape(boolean fireEvent);

    void addShape(Shape shape);

    void removeShape(Shape shape);

    void invalidate();

    ShapeProvider getShapeProvider();

    Rect getViewPort();

    void saveUndo();

    Shape findShape(Circle semiCircle);

    Shape findShape(Point point);

    void centerShape(Shape activeShape);

    void onAction(Object action);

    void showEditor(Rect onPageRect, CharSequence text);

    void hideEditor();

    CharSequence getText();

    void showPopup();
}
