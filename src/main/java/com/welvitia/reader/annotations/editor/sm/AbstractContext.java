/*
 * Base Context for the touch states. It stores the active shape and fires the onShapeSelected hook
 * when the selection changes. Every other Context call does nothing or returns null, so a subclass
 * overrides only the services its editor really has.
 */
package com.welvitia.reader.annotations.editor.sm;

import com.welvitia.reader.annotations.geometry.Circle;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.tool.ShapeProvider;

public class AbstractContext implements Context {

    /**
     * The only state held here; it is null until a shape is set and again after any clear.
     */
    private Shape activeShape;

    @Override
    public Shape getActiveShape() {
        return activeShape;
    }

    public void setActiveShape(Shape shape) {
        setActiveShape(shape, true);
    }

    /**
     * onShapeSelected fires only if onSelected is true and the shape is a different reference from
     * the current one, and it fires before the field is stored. Re-setting the same shape changes
     * nothing. Passing false stores the shape silently, and null with true reports a deselection
     * as onShapeSelected(null).
     */
    public void setActiveShape(Shape shape, boolean onSelected) {
        if (onSelected && activeShape != shape) {
            onShapeSelected(shape);
        }
        activeShape = shape;
    }

    public void clearActiveShape() {
        clearActiveShape(true);
    }

    /**
     * The flag decides only whether onShapeSelected(null) fires; the field is cleared in both
     * cases.
     */
    public void clearActiveShape(boolean removed) {
        setActiveShape(null, removed);
    }

    /**
     * Empty hook that gets the new active shape, which may be null.
     */
    public void onShapeSelected(Shape shape) {
    }

    @Override
    public ShapeProvider getShapeProvider() {
        return null;
    }

    @Override
    public Shape findShape(Point point) {
        return null;
    }

    @Override
    public Shape findShape(Circle circle) {
        return null;
    }

    @Override
    public void onAction(Object action) {
    }

    @Override
    public void saveUndo() {
    }

    @Override
    public void showEditor(Rect frame, CharSequence text) {
    }

    @Override
    public CharSequence getText() {
        return null;
    }

    @Override
    public void hideEditor() {
    }

    @Override
    public void invalidate() {
    }

    @Override
    public void addShape(Shape shape) {
    }

    @Override
    public void removeShape(Shape shape) {
    }

    @Override
    public void showPopup() {
    }

    @Override
    public void centerShape(Shape shape) {
    }

    @Override
    public Rect getViewPort() {
        return null;
    }
}
