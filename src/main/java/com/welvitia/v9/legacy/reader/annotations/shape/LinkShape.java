/*
 * Draws a clickable link annotation as a filled, outlined box holding the link type's icon and a
 * title, and opens the target when clicked. Setting a title gives an empty frame a minimum square
 * size so the box is visible. On click, web links open in an external viewer, with http added when
 * no scheme is present; EPUB and annotation links look up the target book by EAN and fill in its
 * directory if it is unset. Paints are built once from app resources and reused on every draw.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextPaint;
import android.util.Log;
import android.widget.Toast;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.EPUB.EPUBInfo;
import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.db.ResourceTable;
import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;
import com.welvitia.v9.legacy.reader.annotations.util.BitmapCache;
import com.welvitia.v9.shared.Application;

public class LinkShape extends Shape {

    private static final String TAG = "LinkShape";

    private final Path pathStroke = new Path();

    /**
     * Filled on each draw by getTextBounds and used to centre the title vertically.
     */
    private final Rect textBounds = new Rect();

    protected LinkType linkType;
    protected String title;
    protected String url;
    protected String epubEan;
    protected int page;
    protected int id;
    protected String userUid;
    /**
     * Starts at -1, while page starts at 0.
     */
    protected int secondPage = -1;

    private final Paint backgroundPaint;
    private final TextPaint titlePaint;
    private final Paint paintStroke;

    public LinkShape() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Application.getContext().getResources().getColor(R.color.material_color_accent));

        titlePaint = new TextPaint();
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(Application.getContext().getResources().getDimension(R.dimen.tool_panel_subtitle_size));

        this.paintStroke = new Paint();
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(Application.getContext().getResources().getColor(R.color.material_color_primary));
        paintStroke.setStrokeWidth(1);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSecondPage() {
        return secondPage;
    }

    public void setSecondPage(int secondPage) {
        this.secondPage = secondPage;
    }

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;

        updateFrame();
    }

    /**
     * Acts only on an empty frame, so retitling a box that already has a size does not resize it;
     * the new frame gets minSize for both arguments.
     */
    private void updateFrame() {
        if (frame.isEmpty()) {
            final float minSize = Application.getContext().getResources().getDimension(R.dimen.editor_min_shape_size);
            setFrame(new com.welvitia.v9.legacy.reader.annotations.geometry.Rect(minSize, minSize));
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEpubEan() {
        return epubEan;
    }

    public void setEpubEan(String epubEan) {
        this.epubEan = epubEan;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public LinkType getLinkType() {
        return linkType;
    }

    public void setLinkType(LinkType linkType) {
        this.linkType = linkType;
    }

    @Override
    public Object getType() {
        return ToolType.ATTACHMENTS;
    }

    @Override
    public void onClick() {
        Context context = Application.getContext();
        // linkType must be set before a click, because a switch on a null enum throws
        // NullPointerException; for WEB, url must also be non-null.
        switch (linkType) {
            case WEB:

                String urlIntent = url;
                if (!urlIntent.startsWith("http://") && !urlIntent.startsWith("https://")) {
                    urlIntent = "http://" + this.url;
                }

                try {
                    // NEW_TASK is required because the application context, not an activity,
                    // starts the intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(urlIntent)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles the URI, so the error is logged and a toast is
                    // shown instead of letting the exception escape.
                    Log.e(TAG, "No application can handle this request.", e);
                    Toast.makeText(context, R.string.graphic_editor_preview_error, Toast.LENGTH_LONG).show();
                }
                break;
            // ANNOTATION falls through to EPUB: the book is found by EAN, and a book found without
            // a directory gets the EPUB root directory for its own EAN.
            case ANNOTATION:
            case EPUB:
                EPUBInfo destinationEpub = ResourceTable.findAlternative(epubEan, null);
                if (destinationEpub != null && destinationEpub.getDirectory() == null) {
                    destinationEpub.setDirectory(EPUBManager.getEpubRootDirectory(destinationEpub.getEAN()).getAbsolutePath());
                }
                break;
            // CAPTURE and RESOURCE do nothing on click.
            default:
                break;
        }
    }

    /**
     * Layout is relative to the frame corner: the icon is centred vertically in a left gutter of
     * width padding, and the title starts after the same gap again. With padding 48 and a 24x24
     * icon, iconX is 12 and the title starts at x 48.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        final Bitmap icon = BitmapCache.getInstance().get(linkType.getIconResId());

        float padding = Application.getContext().getResources().getDimension(R.dimen.editor_min_shape_size);
        float iconY = (frame.height() - icon.getHeight()) / 2.0f;
        float iconX = (padding - icon.getHeight()) / 2.0f;

        canvas.drawRect(frame, backgroundPaint);

        pathStroke.reset();
        pathStroke.addRect(frame, Path.Direction.CW);
        canvas.drawPath(pathStroke, paintStroke);

        // restore undoes the translation, so later drawing in canvas coordinates is unaffected.
        canvas.save();
        canvas.translate(frame.left, frame.top);

        canvas.drawBitmap(icon, iconX, iconY, null);

        // title must be non-null; exactCenterY is the centre of the text bounds relative to the
        // baseline, usually negative, so subtracting it lowers the baseline until the text's
        // centre sits at half the frame height.
        titlePaint.getTextBounds(title, 0, title.length(), textBounds);
        canvas.drawText(title, 2 * iconX + icon.getWidth(), frame.height() / 2.0f - textBounds.exactCenterY(), titlePaint);

        canvas.restore();
    }

    @Override
    public boolean isClickable() {
        return true;
    }
}
