/*
 * Base implementation of Context that keeps the active shape and leaves every other operation as a
 * no-op or a null result, so a subclass overrides only what it needs. Selecting a shape goes
 * through setActiveShape(shape, fireEvent), which calls the onShapeSelected hook before storing
 * the new value. clearActiveShape takes the same path with null.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm;

import com.welvitia.v9.legacy.reader.annotations.geometry.Circle;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;
import com.welvitia.v9.legacy.reader.annotations.tool.ShapeProvider;

public class AbstractContext implements Context {

    private Shape activeShape;

    @Override
    public Shape getActiveShape() {
        return activeShape;
    }

    @Override
    public void setActiveShape(Shape activeShape) {
        setActiveShape(activeShape, true);
    }

    /**
     * The hook fires only when fireEvent is true and the reference differs, so selecting the same
     * shape again, or clearing an already empty selection, stays silent. It runs before the field
     * changes, so getActiveShape inside the hook still returns the previous shape.
     */
    public void setActiveShape(Shape activeShape, boolean fireEvent) {
        if (fireEvent && (this.activeShape != activeShape)) {
            onShapeSelected(activeShape);
        }
        this.activeShape = activeShape;
    }

    @Override
    public void clearActiveShape() {
        clearActiveShape(true);
    }

    @Override
    public void clearActiveShape(boolean fireEvent) {
        setActiveShape(null, fireEvent);
    }

    /**
     * Called with null when the selection is cleared with events enabled.
     */
    public void onShapeSelected(Shape selectedShape) {
        // override
    }

    @Override
    public void addShape(Shape shape) {
        // override
    }

    @Override
    public void removeShape(Shape shape) {
        // override
    }

    @Override
    public void invalidate() {
        // override
    }

    @Override
    public ShapeProvider getShapeProvider() {
        return null;
    }

    @Override
    public Rect getViewPort() {
        return null;
    }

    @Override
    public void saveUndo() {
        // override
    }

    @Override
    public Shape findShape(Circle event) {
        return null;
    }

    @Override
    public Shape findShape(Point event) {
        return null;
    }

    @Override
    public void centerShape(Shape activeShape) {
        // override
    }

    @Override
    public void onAction(Object action) {
        // override
    }

    @Override
    public void showEditor(Rect viewPortRect, CharSequence text) {
        // override
    }

    @Override
    public void hideEditor() {
        // override
    }

    @Override
    public CharSequence getText() {
        return null;
    }

    @Override
    public void showPopup() {
        // override
    }
}
