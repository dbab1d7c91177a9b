/*
 * A clickable shape for a resource attached to an epub. It is drawn as a filled, outlined box,
 * plus the attachment icon and the resource title once an entity has been set. setEntity loads the
 * icon and gives an empty frame a default square size. Until an entity is set, drawing shows only
 * the box. A click shows the resolved epub resource in the popup displayer when one is attached.
 * Otherwise it asks the reader activity to show the resource by EAN and id.
 */
package com.welvitia.reader.annotations.shape;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.text.TextPaint;

import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.documents.resources.ResourceItemEntity;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.util.BitmapCache;
import com.welvitia.reader.drawerfragments.toc.ResourcesFragment;

/**
 * Represents a resource in the annotation page.
 */
public class ResourceShape extends Shape {

	private final Path pathStroke = new Path();
    private final Rect textBounds = new Rect();
	private final Paint paintFill;
	private final TextPaint titlePaint;
	private final Paint paintStroke;
	private ResourceItemEntity entity;
    /**
     * Stays null until setEntity gets a non-null entity; onDraw skips the icon and title while it
     * is null.
     */
    private Bitmap resourceIcon;
    private com.welvitia.reader.annotations.geometry.Rect resourceIconRect;

	public ResourceShape() {
        Resources resources = Application.getContext().getResources();

        titlePaint = new TextPaint();
		titlePaint.setColor(Color.WHITE);
		titlePaint.setTextSize(Application.getContext().getResources().getDimension(R.dimen.tool_panel_subtitle_size));

		paintFill = new Paint();
		paintFill.setStyle(Style.FILL);
		paintFill.setColor(resources.getColor(R.color.material_color_accent));

		paintStroke = new Paint();
		paintStroke.setStyle(Style.STROKE);
		paintStroke.setColor(Application.getContext().getResources().getColor(R.color.material_color_primary));
		paintStroke.setStrokeWidth(1);

	}
	
	public ResourceItemEntity getEntity() {
		return entity;
	}

	/**
	 * Passing null only clears the entity; the icon, icon rect and frame from a previous entity
	 * stay in place.
	 */
	public void setEntity(ResourceItemEntity entity) {
		this.entity = entity;

		if (this.entity != null) {
			// Every resource type uses the same icon
			switch (this.entity.getResourceType()) {
				default:
					break;
			}
            // Every resource type gets the same attachment icon, taken from the shared bitmap
            // cache.
            resourceIcon = BitmapCache.getInstance().get(R.drawable.icon_attachment);

            resourceIconRect = new com.welvitia.reader.annotations.geometry.Rect(resourceIcon.getWidth(), resourceIcon.getHeight());

            // Adjust size
            if (frame.isEmpty() && resourceIcon != null) {
                float size = Application.getContext().getResources().getDimension(R.dimen.editor_min_shape_size);
                setFrame(new com.welvitia.reader.annotations.geometry.Rect(size, size));
            }
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawRect(frame, paintFill);

		pathStroke.reset();
		pathStroke.addRect(frame, Direction.CW);
		canvas.drawPath(pathStroke, paintStroke);

		// A missing entity falls back to an empty title, so getTextBounds and drawText get a
		// non-null string.
		String titre = (null == entity) ? "" : entity.getTitle();

        if (resourceIcon != null) {
            // The padding is the minimum shape size minus the icon height, halved. A size of 48
            // with a 24px icon gives 12, so the title starts at 48.
            float xPosition = (Application.getContext().getResources().getDimension(R.dimen.editor_min_shape_size) - resourceIcon.getHeight()) / 2f;
            float yPosition = (frame.height() - resourceIcon.getHeight()) / 2.0f;

            canvas.drawRect(frame, paintFill);

            pathStroke.reset();
            pathStroke.addRect(frame, Direction.CW);
            canvas.drawPath(pathStroke, paintStroke);

            // Icon and title are drawn relative to the frame's top-left corner; restore stops the
            // shift from leaking into later drawing.
            canvas.save();
            canvas.translate(frame.left, frame.top);

            canvas.drawBitmap(resourceIcon, xPosition, yPosition, null);

            titlePaint.getTextBounds(titre, 0, titre.length(), textBounds);
            // The baseline is half the frame height minus the centre of the glyph box. A 60px
            // frame with a centre of -10 gives 40.
            float height = frame.height() / 2f - textBounds.exactCenterY();
            canvas.drawText(titre, resourceIcon.getWidth() + xPosition * 2, height, titlePaint);

            canvas.restore();
        }
	}
	
	@Override
	public Object getType() {
		return ToolType.ATTACHMENTS;
	}

    @Override
    public void onClick() {
        if (null != entity) {
            if (null != popupDisplayer) {
                // The epub resource is looked up from the entity's EAN and resource id before it
                // is passed to the popup.
                EPUBRessource ressource = ResourcesFragment.getResourceResource(entity.getEpubEan(), entity.getResourceId());
                popupDisplayer.showPopup(entity.getEpubEan(), ressource);
            } else {
                // Without a popup displayer, a static reader method opens the resource directly
                // from the same EAN and id.
                EPUBReaderActivity.showResource(entity.getEpubEan(), entity.getResourceId());
            }
        }
    }

	@Override
	public boolean isClickable() {
		return true;
	}
}
