/*
 * Text annotation shape: a TextView with no parent renders the text inside a frame object chosen
 * by frameStyle, and that frame also draws the border and holds the colour, opacity, thickness and
 * line style. Frame objects come from a reflective factory. Changing the outer frame or the style
 * refreshes the frames and resizes the TextView to the text frame. onDraw then paints the frame
 * and draws the text translated into that rectangle.
 */
package com.welvitia.reader.annotations.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.shape.frame.AbstractFrame;
import com.welvitia.reader.annotations.shape.frame.NoFrame;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.util.AbstractFactory;

import java.lang.reflect.Constructor;

public class TextShape extends AbstractFilledShape {
    private static final String TAG = "TextShape";

    protected TextFrameStyle frameStyle;
    private CharSequence text;
    private boolean isTextVisible;

    /**
     * Inflated with no parent and never attached by this class, so it draws only when onDraw hands
     * it the canvas, and it gets its size only from updateTextView.
     */
    private TextView textView = (TextView) View.inflate(Application.getContext(), R.layout.widget_text_shape, null);
    private final AbstractFactory<TextFrameStyle, AbstractFrame> frameFactory = new AbstractFactory<TextFrameStyle, AbstractFrame>() {
        @Override
        @SuppressWarnings("unchecked")
        protected AbstractFrame newInstance(TextFrameStyle style) {
            final AbstractFrame frame;
            try {
                // getConstructor finds only a public constructor taking a TextShape; any failure,
                // including an exception thrown inside that constructor, is logged and replaced by
                // a NoFrame for this shape.
                Constructor<?> constructor = style.getFrameClazz().getConstructor(TextShape.class);
                frame = (AbstractFrame) constructor.newInstance(TextShape.this);
            } catch (Exception e) {
                Log.e(TAG, "Cannot create [" + style + "], set by default to NoFrame", e);
                return new NoFrame(TextShape.this);
            }
            return frame;
        }
    };

    /**
     * Starts as a 200 by 200 frame at the origin with text shown; frameStyle stays null until it
     * is set.
     */
    public TextShape() {
        frame = new Rect(0, 0, 200, 200);
        isTextVisible = true;
    }

    @Override
    protected void onSizeChanged() {
        updateTextView();
    }

    @Override
    public void setFrame(Rect frame) {
        super.setFrame(frame);
        for (AbstractFrame f : frameFactory.getValues()) {
            f.updateFrame();
        }
        updateTextView();
    }

    private void updateTextView() {
        Rect frame = getTextFrame();
        // Float sizes are truncated toward zero, e.g. a text frame 120.8 wide gives a view 120
        // pixels wide.
        int width = (int) frame.width();
        int height = (int) frame.height();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        // A view with no parent gets no layout pass, so it is measured with EXACTLY specs and laid
        // out at the origin here; otherwise it would draw at its previous size, or at zero size.
        textView.measure(widthSpec, heightSpec);
        textView.layout(0, 0, width, height);
        textView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    public Rect getTextFrame() {
        return frameFactory.get(frameStyle).getFrame();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        frameFactory.get(frameStyle).draw(canvas);
        if (isTextVisible) {
            // The border is painted first so the text lies on top; save and restore keep the
            // translation to the text frame's corner from affecting later drawing.
            canvas.save();
            Rect frame = getTextFrame();
            canvas.translate(frame.left, frame.top);
            textView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void transform(Matrix matrix) {
        for (AbstractFrame frame : frameFactory.getValues()) {
            frame.transform(matrix);
        }
        super.transform(matrix);
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence characters) {
        text = characters;
        textView.setText(text);
    }

    public void setTextVisible(boolean textVisible) {
        isTextVisible = textVisible;
    }

    @Override
    public Object getType() {
        return ToolType.TEXT;
    }

    @Override
    public LineStyle getLineStyle() {
        return frameFactory.get(frameStyle).getLineStyle();
    }

    @Override
    public void setColor(int color) {
        frameFactory.get(frameStyle).setColor(color);
    }

    @Override
    public void setLineStyle(LineStyle lineStyle) {
        frameFactory.get(frameStyle).setLineStyle(lineStyle);
    }

    @Override
    public int getColor() {
        return frameFactory.get(frameStyle).getColor();
    }

    public TextFrameStyle getFrameStyle() {
        return frameStyle;
    }

    public void setFrameStyle(TextFrameStyle frameStyle) {
        // Resizes the view only on an actual change, because the text frame comes from the style's
        // frame object.
        if (this.frameStyle != frameStyle) {
            this.frameStyle = frameStyle;
            updateTextView();
        }
    }

    @Override
    public int getFillingColor() {
        return frameFactory.get(frameStyle).getFillingColor();
    }

    @Override
    public int getThickness() {
        return frameFactory.get(frameStyle).getThickness();
    }

    @Override
    public void setFillingColor(int fillingColor) {
        frameFactory.get(frameStyle).setFillingColor(fillingColor);
    }

    @Override
    public void setThickness(int thickness) {
        frameFactory.get(frameStyle).setThickness(thickness);
    }

    @Override
    public int getFillingOpacity() {
        return frameFactory.get(frameStyle).getFillingOpacity();
    }

    @Override
    public int getOpacity() {
        return frameFactory.get(frameStyle).getOpacity();
    }

    @Override
    public void setFillingOpacity(int fillingOpacity) {
        frameFactory.get(frameStyle).setFillingOpacity(fillingOpacity);
    }

    @Override
    public void setOpacity(int opacity) {
        frameFactory.get(frameStyle).setOpacity(opacity);
    }
}
