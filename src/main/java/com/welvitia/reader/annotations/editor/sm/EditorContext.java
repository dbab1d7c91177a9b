/*
 * Context for the main annotation editor. It sends hit-testing, shape add and remove, undo,
 * redraw, centering, the text editor overlay, the popup and selection notices to the Editor. It
 * also holds a ShapeProvider that is set from outside. Storing the active shape stays in
 * AbstractContext, which calls onShapeSelected here only when the selection changes. onAction and
 * getViewPort keep the base defaults, so getViewPort returns null.
 */
package com.welvitia.reader.annotations.editor.sm;

import com.welvitia.reader.annotations.editor.Editor;
import com.welvitia.reader.annotations.geometry.Circle;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.tool.ShapeProvider;

public class EditorContext extends AbstractContext {

    private Editor editor;
    /**
     * Null until setShapeProvider is called, and getShapeProvider returns that null.
     */
    private ShapeProvider shapeProvider;

    public EditorContext(Editor editor) {
        this.editor = editor;
    }

    @Override
    public Shape findShape(Point point) {
        return editor.findShape(point);
    }

    @Override
    public Shape findShape(Circle circle) {
        return editor.findShape(circle);
    }

    @Override
    public void addShape(Shape shape) {
        editor.add(shape);
    }

    @Override
    public void removeShape(Shape shape) {
        editor.remove(shape);
    }

    @Override
    public void saveUndo() {
        editor.saveUndo();
    }

    @Override
    public ShapeProvider getShapeProvider() {
        return shapeProvider;
    }

    public void setShapeProvider(ShapeProvider shapeProvider) {
        this.shapeProvider = shapeProvider;
    }

    @Override
    public void invalidate() {
        editor.invalidate();
    }

    @Override
    public void centerShape(Shape shape) {
        editor.centerShape(shape);
    }

    @Override
    public void showEditor(Rect frame, CharSequence text) {
        editor.showEditor(frame, text);
    }

    @Override
    public CharSequence getText() {
        return editor.getEditorText();
    }

    @Override
    public void hideEditor() {
        editor.hideEditor();
    }

    /**
     * Reached only through AbstractContext.setActiveShape, so the Editor hears about real changes
     * only. That includes null when the shape is cleared with the flag set.
     */
    @Override
    public void onShapeSelected(Shape shape) {
        editor.onShapeSelected(shape);
    }

    @Override
    public void showPopup() {
        editor.showPopup();
    }
}
