/*
 * Shapes an annotation made of a decorative frame and text laid out in an off-screen TextView. The
 * frame for the current TextFrameStyle comes from frameFactory; its rectangle decides where the
 * text goes, and colour, opacity, thickness, line and filling calls are passed straight to it.
 * Whenever the shape's frame, size or frame style changes, updateTextView re-measures the TextView
 * to that text rectangle. onDraw paints the frame first and then, if the text is visible, the text
 * translated onto it.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.shape.frame.AbstractFrame;
import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;
import com.welvitia.v9.legacy.reader.annotations.util.AbstractFactory;
import com.welvitia.v9.shared.Application;

public class TextShape extends AbstractFilledShape {
    private static final String TAG = TextShape.class.getSimpleName();

    protected TextFrameStyle frameStyle;

    private CharSequence text;

    private final AbstractFactory<TextFrameStyle, AbstractFrame> frameFactory = new AbstractFactory<TextFrameStyle, AbstractFrame>() {
        @Override
        protected AbstractFrame newInstance(TextFrameStyle frameStyle) {
            return null;
        }
    };

    /**
     * Inflated without a parent and not attached to any window here, so it only gets a size
     * through the manual measure and layout in updateTextView.
     */
    private final TextView textView = (TextView) View.inflate(Application.getContext(), R.layout.widget_text_shape, null);
    private boolean isTextVisible;

    public TextShape() {
        frame = new Rect(0f, 0f, 200f, 200f);
        isTextVisible = true;
    }

    @Override
    public void setFrame(Rect frame) {
        super.setFrame(frame);
        // Refreshes every frame the factory lists before relaying the text, since the text
        // rectangle is read from the current frame.
        for (AbstractFrame value : frameFactory.getValues()) {
            value.updateFrame();
        }
        updateTextView();
    }

    private void updateTextView() {
        Rect textFrame = getTextFrame();
        // The casts truncate: a text frame 100.7 wide and 50.2 high gives a 100 by 50 layout.
        int width = (int) textFrame.width();
        int height = (int) textFrame.height();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        // EXACTLY forces the view to take that size, and layout at 0,0 gives it bounds so draw can
        // render it; onDraw supplies the offset by translating the canvas.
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
            // save and restore keep the translation from affecting later drawing on the same
            // canvas.
            canvas.save();
            Rect frame = getTextFrame();
            canvas.translate(frame.left, frame.top);
            textView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void transform(Matrix matrix) {
        // Applies the matrix to every frame as well as to the shape, so the frame rectangles stay
        // aligned with it.
        for (AbstractFrame value : frameFactory.getValues()) {
            value.transform(matrix);
        }
        super.transform(matrix);
    }

    @Override
    protected void onSizeChanged() {
        updateTextView();
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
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
        // The line style, colour, filling and opacity accessors all read and write the current
        // style's frame, so these values live there and not in this shape.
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
        // The check skips re-layout when the same style is set again; a new style may have a
        // different text rectangle, hence the update.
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
    public void setFillingColor(int color) {
        frameFactory.get(frameStyle).setFillingColor(color);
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
    public void setFillingOpacity(int opacity) {
        frameFactory.get(frameStyle).setFillingOpacity(opacity);
    }

    @Override
    public void setOpacity(int opacity) {
        frameFactory.get(frameStyle).setOpacity(opacity);
    }
}
