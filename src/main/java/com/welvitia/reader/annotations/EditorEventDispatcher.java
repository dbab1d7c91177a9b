/*
 * Routes taps on the annotation layer to the shape they hit. A shape is found either by its index
 * in the editor model's shape list or by a point in the page image's natural coordinates, which
 * the annotation controller converts first. Both lookups return null when anything along the way
 * is missing, and a miss does nothing. A hit goes to onClick, which triggers the shape's own
 * onClick for the four shape kinds it handles.
 */
package com.welvitia.reader.annotations;

import android.util.Log;

import com.welvitia.reader.PopupDisplayer;
import com.welvitia.reader.annotations.database.AnnotationController;
import com.welvitia.reader.annotations.editor.Editor;
import com.welvitia.reader.annotations.editor.EditorModel;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.shape.CaptureShape;
import com.welvitia.reader.annotations.shape.LinkShape;
import com.welvitia.reader.annotations.shape.RecordingShape;
import com.welvitia.reader.annotations.shape.ResourceShape;
import com.welvitia.reader.annotations.shape.Shape;

import java.util.List;

public class EditorEventDispatcher {

    private static final String TAG = "EditorEventDispatcher";

    private PopupDisplayer displayer;
    private Editor editor;

    public EditorEventDispatcher(PopupDisplayer displayer, Editor editor) {
        this.displayer = displayer;
        this.editor = editor;
    }


    /**
     * Index-based dispatch; unlike the coordinate overload, it hands the shape the popup displayer
     * before clicking it.
     */
    public void dispatchClickEvent(int position) {
        Log.d(TAG, "dispatchClickEvent position=" + position);
        final Shape shape = findShape(position);
        if (shape != null) {
            shape.setPopupDisplayer(displayer);
            onClick(shape);
        }
    }

    /**
     * Only recording, link, resource and capture shapes get their onClick called; any other Shape
     * subclass is ignored.
     */
    protected void onClick(Shape shape) {
        Log.i("XXX","shape: "+shape.getFrame());
        if (shape instanceof RecordingShape) {
            shape.onClick();
        } else if (shape instanceof LinkShape) {
            shape.onClick();
        } else if (shape instanceof ResourceShape) {
            shape.onClick();
        } else if (shape instanceof CaptureShape) {
            shape.onClick();
        }
    }

    /*
        X = point X dans l'élément de lecture (dimensions naturelles de l'image)
        Y = point Y dans l'élément de lecture (dimensions naturelles de l'image)
     */
    public void dispatchClickEvent(float X, float Y) {
        Log.d(TAG, "dispatchClickEvent x=" + X + " y=" + Y);
        final Shape shape = findShape(X, Y);
        if (shape != null) {
            onClick(shape);
        }
    }

    /*
        X = point X dans l'élément de lecture (dimensions naturelles de l'image)
        Y = point Y dans l'élément de lecture (dimensions naturelles de l'image)
     */
    private Shape findShape(float X, float Y) {
        // With no controller, or a point that cannot be converted, this yields null and the editor
        // is never asked.
        final AnnotationController annotationController = displayer.getAnnotationController();
        if (annotationController != null) {
            final Point point = annotationController.convertPoint(X, Y);
            if (point != null) {
                return editor.findShape(point);
            }
        }
        return null;
    }

    /**
     * Returns null for a missing model or list and for an out-of-range index, e.g. position 3 in a
     * list of 3 shapes, or -1.
     */
    private Shape findShape(int position) {
        final EditorModel model = editor.getModel();
        if (model != null) {
            final List<Shape> shapes = model.getShapes();
            if (shapes != null && position >= 0 && position < shapes.size()) {
                return shapes.get(position);
            }
        }
        return null;
    }
}
