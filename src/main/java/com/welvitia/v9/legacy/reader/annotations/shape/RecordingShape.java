/*
 * Draws an audio recording annotation as a filled, outlined box holding a microphone icon and the
 * recording's title. The icon and paints are loaded once in the constructor; setRecording attaches
 * the entity and gives an empty frame a minimum square size. Drawing accepts a null recording and
 * shows an empty title then. Clicks are accepted and do nothing here.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;
import com.welvitia.v9.legacy.reader.annotations.util.BitmapCache;
import com.welvitia.v9.shared.Application;

public class RecordingShape extends Shape {

    private final Path pathStroke = new Path();

    private final Rect textBounds = new Rect();

    private final Bitmap microphoneIcon;
    private final com.welvitia.v9.legacy.reader.annotations.geometry.Rect microphoneRect;
    private RecordingItemEntity recording;

    private final TextPaint titlePaint;
    private final Paint paintFill;
    private final Paint paintStroke;

    public RecordingShape() {
        titlePaint = new TextPaint();
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(Application.getContext().getResources().getDimension(R.dimen.tool_panel_subtitle_size));
        // Fetched once from the shared bitmap cache; its width and height are read right away, so
        // the cache must return a bitmap for this drawable.
        microphoneIcon = BitmapCache.getInstance().get(R.drawable.icon_audio);
        microphoneRect = new com.welvitia.v9.legacy.reader.annotations.geometry.Rect(microphoneIcon.getWidth(), microphoneIcon.getHeight());

        final int accentColor = ContextCompat.getColor(Application.getContext(), R.color.material_color_accent);
        final int primaryColor = ContextCompat.getColor(Application.getContext(), R.color.material_color_primary);

        this.paintFill = new Paint();
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(accentColor);

        this.paintStroke = new Paint();
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(primaryColor);
        paintStroke.setStrokeWidth(1);
    }

    public RecordingItemEntity getRecording() {
        return recording;
    }

    public void setRecording(RecordingItemEntity recording) {
        this.recording = recording;

        // A null recording leaves the frame untouched; a non-null one sets a minSize square only
        // while the frame is still empty, so a shape that already has a size keeps its bounds.
        if (frame.isEmpty() && this.recording != null) {
            final float minSize = Application.getContext().getResources().getDimension(R.dimen.editor_min_shape_size);
            setFrame(new com.welvitia.v9.legacy.reader.annotations.geometry.Rect(minSize, minSize));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null recording yields an empty string, so the text measuring and drawing calls below
        // still get a non-null title.
        final String title = (recording == null) ? "" : recording.getTitle();

        // Same layout as the link box: with padding 48 and a 24x24 icon, the icon sits at x 12,
        // centred vertically, and the title starts at x 48, both relative to the frame corner.
        float padding = Application.getContext().getResources().getDimension(R.dimen.editor_min_shape_size);
        float iconY = (frame.height() - microphoneIcon.getHeight()) / 2.0f;
        float iconX = (padding - microphoneIcon.getHeight()) / 2.0f;

        canvas.drawRect(frame, paintFill);

        pathStroke.reset();
        pathStroke.addRect(frame, Path.Direction.CW);
        canvas.drawPath(pathStroke, paintStroke);

        // The translation is undone by restore, so drawing after this method keeps canvas
        // coordinates.
        canvas.save();
        canvas.translate(frame.left, frame.top);

        canvas.drawBitmap(microphoneIcon, iconX, iconY, null);

        // Subtracting the bounds' exactCenterY, which is usually negative, moves the baseline down
        // so the title's visual centre lines up with the icon's.
        titlePaint.getTextBounds(title, 0, title.length(), textBounds);
        canvas.drawText(title, 2 * iconX + microphoneIcon.getWidth(), frame.height() / 2.0f - textBounds.exactCenterY(), titlePaint);

        canvas.restore();
    }

    @Override
    public Object getType() {
        return ToolType.RECORDING;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void onClick() {
        // intentionally empty
    }
}
