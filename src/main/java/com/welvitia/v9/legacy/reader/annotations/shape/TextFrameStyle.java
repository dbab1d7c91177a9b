/*
 * Lists the frame styles a text shape can use. Each constant is bound to the AbstractFrame
 * subclass that implements it, plus a second class that is Object for every constant here;
 * getFrameClazz hands out the frame class, typed loosely as Class<?>.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import com.welvitia.v9.legacy.reader.annotations.shape.frame.AbstractFrame;
import com.welvitia.v9.legacy.reader.annotations.shape.frame.BorderFrame;
import com.welvitia.v9.legacy.reader.annotations.shape.frame.BubbleFrame;
import com.welvitia.v9.legacy.reader.annotations.shape.frame.NoFrame;
import com.welvitia.v9.legacy.reader.annotations.shape.frame.PostInFrame;

public enum TextFrameStyle {
    NONE(NoFrame.class, Object.class),
    BORDER(BorderFrame.class, Object.class),
    POST_IN(PostInFrame.class, Object.class),
    BUBBLE(BubbleFrame.class, Object.class);

    /**
     * Bounded to AbstractFrame subclasses, so a constant can only name a frame implementation.
     */
    private final Class<? extends AbstractFrame> frameClazz;
    private final Class<?> controllerClazz;

    TextFrameStyle(Class<? extends AbstractFrame> frameClazz, Class<?> controllerClazz) {
        this.frameClazz = frameClazz;
        this.controllerClazz = controllerClazz;
    }

    public Class<?> getFrameClazz() {
        return frameClazz;
    }
}
