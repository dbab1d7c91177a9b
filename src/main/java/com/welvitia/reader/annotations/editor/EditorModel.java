package com.welvitia.reader.annotations.editor;

import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.shape.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * Contents of one editor page: the shapes in drawing order and the frame of the page. EditorConverter
 * turns it into an EditorEntity ("components", "frame") and back.
 */
public class EditorModel {

    /**
     * List order is paint order. A new model starts with an empty list; a model read back from an
     * entity without shapes holds null until Editor.setModel replaces it.
     */
    protected List<Shape> shapes = new ArrayList<Shape>();

    /**
     * Page area in device units; null when the page has no frame.
     */
    protected Rect frame;

    public EditorModel() {
    }

    public List<Shape> getShapes() {
        return shapes;
    }

    public void setShapes(List<Shape> shapes) {
        this.shapes = shapes;
    }

    public Rect getFrame() {
        return frame;
    }

    public void setFrame(Rect frame) {
        this.frame = frame;
    }
}
