/*
 * Draws an attached-resource annotation as a filled, outlined box holding an attachment icon and
 * the resource's title. setEntity stores the entity and, for a non-null one, loads the icon from
 * the shared cache and gives an empty frame a minimum square size. onDraw always paints the box,
 * but adds the icon and title only after an icon has been loaded, so a shape with no entity ever
 * set shows an empty box. Clicks are accepted and do nothing here.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.documents.resources.ResourceItemEntity;
import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;
import com.welvitia.v9.legacy.reader.annotations.util.BitmapCache;
import com.welvitia.v9.shared.Application;

public class ResourceShape extends Shape {

    private final Path pathStroke = new Path();

    private final Rect textBounds = new Rect();

    /**
     * Null until setEntity receives a non-null entity; onDraw uses it to decide whether to draw
     * the icon and title, and a later null entity leaves it loaded.
     */
    private Bitmap resourceIcon;
    private com.welvitia.v9.legacy.reader.annotations.geometry.Rect resourceIconRect;
    private ResourceItemEntity entity;

    private final TextPaint titlePaint;
    private final Paint paintFill;
    private final Paint paintStroke;

    public ResourceShape() {
        final Resources res = Application.getContext().getResources();
        titlePaint = new TextPaint();
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(Application.getContext().getResources().getDimension(R.dimen.tool_panel_subtitle_size));

        this.paintFill = new Paint();
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(res.getColor(R.color.material_color_accent));

        this.paintStroke = new Paint();
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(Application.getContext().getResources().getColor(R.color.material_color_primary));
        paintStroke.setStrokeWidth(1);
    }

    public ResourceItemEntity getEntity() {
        return entity;
    }

    public void setEntity(ResourceItemEntity entity) {
        this.entity = entity;

        if (this.entity != null) {
            switch (this.entity.getResourceType()) {
            }
            // Every non-null entity gets this same attachment icon, whatever its resource type.
            resourceIcon = BitmapCache.getInstance().get(R.drawable.icon_attachment);
            resourceIconRect = new com.welvitia.v9.legacy.reader.annotations.geometry.Rect(resourceIcon.getWidth(), resourceIcon.getHeight());

            // Only an empty frame is resized, to a minSize square, so a box that already has a
            // size keeps its bounds.
            if (frame.isEmpty() && resourceIcon != null) {
                final float minSize = Application.getContext().getResources().getDimension(R.dimen.editor_min_shape_size);
                setFrame(new com.welvitia.v9.legacy.reader.annotations.geometry.Rect(minSize, minSize));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(frame, paintFill);

        pathStroke.reset();
        pathStroke.addRect(frame, Path.Direction.CW);
        canvas.drawPath(pathStroke, paintStroke);

        // A null entity draws an empty title, which is possible once an icon was loaded by an
        // earlier entity.
        final String title = (entity == null) ? "" : entity.getTitle();

        if (resourceIcon != null) {
            // With padding 48 and a 24x24 icon, the icon sits at x 12, centred vertically, and the
            // title starts at x 48, both relative to the frame corner.
            float padding = Application.getContext().getResources().getDimension(R.dimen.editor_min_shape_size);
            float iconY = (frame.height() - resourceIcon.getHeight()) / 2.0f;
            float iconX = (padding - resourceIcon.getHeight()) / 2.0f;

            canvas.drawRect(frame, paintFill);

            pathStroke.reset();
            pathStroke.addRect(frame, Path.Direction.CW);
            canvas.drawPath(pathStroke, paintStroke);

            canvas.save();
            canvas.translate(frame.left, frame.top);

            canvas.drawBitmap(resourceIcon, iconX, iconY, null);

            // Subtracting exactCenterY lowers the baseline so the title is centred vertically in
            // the frame.
            titlePaint.getTextBounds(title, 0, title.length(), textBounds);
            canvas.drawText(title, 2 * iconX + resourceIcon.getWidth(),
                    frame.height() / 2.0f - textBounds.exactCenterY(), titlePaint);

            canvas.restore();
        }
    }

    @Override
    public Object getType() {
        return ToolType.ATTACHMENTS;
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
