/*
 * Pairs each text frame style with the class that draws that frame and the controller class that
 * handles the text and frame in the UI. Only Class objects are stored, so whoever uses a style
 * must create the frame and controller instances itself. Each constant names exactly one frame
 * class and one controller class.
 */
package com.welvitia.reader.annotations.shape;

import com.welvitia.reader.annotations.panel.controller.AbstractTextController;
import com.welvitia.reader.annotations.panel.controller.TextBorderFrameController;
import com.welvitia.reader.annotations.panel.controller.TextBubbleFrameController;
import com.welvitia.reader.annotations.panel.controller.TextNoFrameController;
import com.welvitia.reader.annotations.panel.controller.TextPostInFrameController;
import com.welvitia.reader.annotations.shape.frame.AbstractFrame;
import com.welvitia.reader.annotations.shape.frame.BorderFrame;
import com.welvitia.reader.annotations.shape.frame.BubbleFrame;
import com.welvitia.reader.annotations.shape.frame.NoFrame;
import com.welvitia.reader.annotations.shape.frame.PostInFrame;

/**
 * This enum links  class {@link AbstractTextController} implementations to every kind of text frame, from {@link AbstractFrame}
 */
public enum TextFrameStyle {

    NONE(NoFrame.class, TextNoFrameController.class),
    BORDER(BorderFrame.class, TextBorderFrameController.class),
    POST_IN(PostInFrame.class, TextPostInFrameController.class),
    BUBBLE(BubbleFrame.class, TextBubbleFrameController.class);

    /**
     * Both fields are set once, by the constructor, and are only read afterwards through the
     * getters.
     */
    private Class<? extends AbstractFrame> frameClazz;          //class implementing the frame
    private Class<? extends AbstractTextController> controllerClazz;           //class that controls the text and its frame in the UI

    TextFrameStyle(Class<? extends AbstractFrame> frameClazz, Class<? extends AbstractTextController> controllerClazz) {
        this.frameClazz = frameClazz;
        this.controllerClazz = controllerClazz;
    }

    /**
     * Returns the class itself, not an instance.
     */
    public Class<? extends AbstractFrame> getFrameClazz() {
        return frameClazz;
    }

    public Class<? extends AbstractTextController> getControllerClazz() {
        return controllerClazz;
    }
}
