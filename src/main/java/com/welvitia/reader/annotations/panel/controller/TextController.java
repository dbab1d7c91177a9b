/*
 * Edits text annotation shapes by keeping a frame style and routing every color, opacity,
 * thickness, line style and filling attribute to the sub-controller that controllerFactory returns
 * for the current frameStyle. Changing the frame style therefore changes which sub-controller the
 * getters read and the setters write. Each setter forwards the value and then calls
 * notifyDataChanged on this controller. save writes the frame style into the TextShape before the
 * inherited save. load restores the style before the inherited load, so the loaded style's
 * sub-controller is the one in use for the rest of the load.
 */
package com.welvitia.reader.annotations.panel.controller;

import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.fragment.AbstractPanelFragment;
import com.welvitia.reader.annotations.panel.fragment.TextPanelFragment;
import com.welvitia.reader.annotations.shape.LineStyle;
import com.welvitia.reader.annotations.shape.SampleTextShape;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.shape.TextFrameStyle;
import com.welvitia.reader.annotations.shape.TextShape;
import com.welvitia.reader.annotations.util.AbstractFactory;

public class TextController extends AbstractFilledController {

    private static final String TAG = "TextController";

    /**
     * Key into controllerFactory that decides which sub-controller every attribute getter and
     * setter below uses.
     */
    protected TextFrameStyle frameStyle;

    /**
     * Builds the sub-controller for a frame style by reflectively instantiating the class the
     * style names, which needs an accessible no-argument constructor. Any failure, including a
     * null class, is caught and logged. An anonymous AbstractTextController with the base defaults
     * is returned instead, so this method never returns null.
     */
    protected AbstractFactory<TextFrameStyle, AbstractTextController> controllerFactory = new AbstractFactory<TextFrameStyle, AbstractTextController>() {
        @Override
        protected AbstractTextController newInstance(TextFrameStyle key) {
            try {
                return key.getControllerClazz().newInstance();
            } catch (Exception e) {
                Log.e(TAG, "Cannot create controller for " + key + ", using default AbstractTextController", e);
            }
            return new AbstractTextController() {};
        }
    };

    @Override
    protected void init() {
        // BORDER is the starting style, so until a shape is loaded or the style is changed, every
        // getter reads the BORDER sub-controller.
        setFrameStyle(TextFrameStyle.BORDER);
    }

    @Override
    protected AbstractPanelFragment newFragment() {
        return TextPanelFragment.newInstance();
    }

    @Override
    protected Shape newShapeInstance() {
        return new TextShape();
    }

    @Override
    protected Shape newSampleShapeInstance() {
        return new SampleTextShape();
    }

    public TextFrameStyle getFrameStyle() {
        return frameStyle;
    }

    @Override
    public LineStyle getLineStyle() {
        // Reads the sub-controller, not inherited fields: after setFrameStyle(X), this returns the
        // line style stored for X.
        return controllerFactory.get(frameStyle).getLineStyle();
    }

    public void setFrameStyle(TextFrameStyle frameStyle) {
        this.frameStyle = frameStyle;
        notifyDataChanged();
    }

    @Override
    public void setLineStyle(LineStyle lineStyle) {
        // Setting only the sub-controller would not inform this controller's listeners, hence
        // notifyDataChanged here as in the other forwarding setters.
        controllerFactory.get(frameStyle).setLineStyle(lineStyle);
        notifyDataChanged();
    }

    @Override
    public void save(Shape shape) {
        // The cast throws ClassCastException for any shape that is not a TextShape.
        TextShape textShape = (TextShape) castShape(shape);
        // Writes the frame style first, then hands the same shape to the inherited save for the
        // remaining attributes.
        textShape.setFrameStyle(getFrameStyle());
        super.save(shape);
    }

    @Override
    protected void initSample(Shape shape) {
        TextShape textShape = (TextShape) castShape(shape);
    }

    @Override
    public int getFillingColor() {
        return controllerFactory.get(frameStyle).getFillingColor();
    }

    @Override
    public void setFillingColor(int fillingColor) {
        controllerFactory.get(frameStyle).setFillingColor(fillingColor);
        notifyDataChanged();
    }

    @Override
    public int getFillingOpacity() {
        return controllerFactory.get(frameStyle).getFillingOpacity();
    }

    @Override
    public void setFillingOpacity(int fillingOpacity) {
        controllerFactory.get(frameStyle).setFillingOpacity(fillingOpacity);
        notifyDataChanged();
    }

    @Override
    public int getOpacity() {
        return controllerFactory.get(frameStyle).getOpacity();
    }

    @Override
    public void setOpacity(int opacity) {
        controllerFactory.get(frameStyle).setOpacity(opacity);
        notifyDataChanged();
    }

    @Override
    public void setColor(int color) {
        controllerFactory.get(frameStyle).setColor(color);
        notifyDataChanged();
    }

    @Override
    public int getColor() {
        return controllerFactory.get(frameStyle).getColor();
    }

    @Override
    public int getThickness() {
        return controllerFactory.get(frameStyle).getThickness();
    }

    @Override
    public void setThickness(int thickness) {
        controllerFactory.get(frameStyle).setThickness(thickness);
        notifyDataChanged();
    }

    @Override
    public void load(Shape shape) {
        TextShape textShape = (TextShape) castShape(shape);
        // The style must be set before super.load so that the attributes loaded next go to the
        // sub-controller of the loaded style; refreshView runs only after everything is loaded.
        setFrameStyle(textShape.getFrameStyle());
        super.load(shape);
        refreshView();
    }

    @Override
    public int getIconId() {
        return R.drawable.icon_text_selected;
    }

    @Override
    public int getTitleId() {
        return R.string.panel_text;
    }

}
