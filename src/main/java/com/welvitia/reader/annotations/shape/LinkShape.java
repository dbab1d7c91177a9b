/*
 * A clickable annotation shape that stands for a link to a web page, an epub page, an annotation
 * or a capture. Drawing paints a filled, outlined box at the frame, then the link type's icon and
 * the title inside it. On click the shape acts according to linkType. EPUB and ANNOTATION links
 * look up the book and ask the popup displayer to show a page. WEB links start an external viewer,
 * and CAPTURE links show a capture popup. Setting the title gives the shape a default square frame
 * when it has none; linkType and title must both be set before the shape is drawn.
 */
package com.welvitia.reader.annotations.shape;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextPaint;
import android.util.Log;
import android.widget.Toast;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.db.ResourceTable;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.util.BitmapCache;

import java.io.File;

/**
 * Represents a link (web page, epub page, annotation or capture).
 */
public class LinkShape extends Shape {
    private static final String TAG = "LinkShape";
    /**
     * Reused on every draw: it is reset and then refilled with the frame outline, so no new Path
     * is allocated for each frame.
     */
    private final Path pathStroke = new Path();
    /**
     * getTextBounds fills this with the title's glyph box on each draw, and the box is then used
     * to centre the title vertically.
     */
    private final Rect textBounds = new Rect();
    protected int id;
    protected String epubEan;
    protected int page;

    /**
     * a second linked page
     */
    protected int secondPage = -1;            // by default, only a single page. -1  means a second page does not exist.

    protected LinkType linkType;
    protected String url;
    protected String title;
    protected String userUid;

    /**
     * Accent-coloured fill behind the icon and title; paintStroke adds a 1px outline in the
     * primary colour on top of it.
     */
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint;
    private final Paint paintStroke;

    /**
     * Colours and the text size come from the application resources, so Application.getContext()
     * must already be available when a shape is built.
     */
    public LinkShape() {
        backgroundPaint.setStyle(Style.FILL);
        backgroundPaint.setColor(Application.getContext().getResources().getColor(R.color.material_color_accent));

        titlePaint = new TextPaint();
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(Application.getContext().getResources().getDimension(R.dimen.tool_panel_subtitle_size));

        paintStroke = new Paint();
        paintStroke.setStyle(Style.STROKE);
        paintStroke.setColor(Application.getContext().getResources().getColor(R.color.material_color_primary));
        paintStroke.setStrokeWidth(1);
    }

    @Override
    public boolean isClickable() {
        return true;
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
        // Runs after the title is stored, so a link created with no frame becomes drawable once it
        // gets its title.
        updateFrame();
    }

    /**
     * use a square of the minimum shape size when no frame is set.
     */
    private void updateFrame() {
        // Only an empty frame is replaced, so a frame restored or resized earlier keeps its size
        // when the title changes.
        if (frame.isEmpty()) {
            float size = Application.getContext().getResources().getDimension(R.dimen.editor_min_shape_size);
            setFrame(new com.welvitia.reader.annotations.geometry.Rect(size, size));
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
    protected void onDraw(Canvas canvas) {

        // The icon is looked up by the link type's resource id, so drawing fails if linkType was
        // never set.
        Bitmap icon = BitmapCache.getInstance().get(linkType.getIconResId());
        // Horizontal padding centres the icon within the minimum shape size. For example, a size
        // of 48 and an icon height of 24 give a padding of 12.
        float xPosition = (Application.getContext().getResources().getDimension(R.dimen.editor_min_shape_size) - icon.getHeight()) / 2f;
        float yPosition = (frame.height() - icon.getHeight()) / 2.0f;

        // The fill goes first and the outline second, so the 1px border stays visible over the
        // background.
        canvas.drawRect(frame, backgroundPaint);

        pathStroke.reset();
        pathStroke.addRect(frame, Direction.CW);
        canvas.drawPath(pathStroke, paintStroke);

        // Icon and text are placed relative to the frame's top-left corner, and restore undoes the
        // translation so later drawing is not shifted.
        canvas.save();
        canvas.translate(frame.left, frame.top);

        canvas.drawBitmap(icon, xPosition, yPosition, null);

        titlePaint.getTextBounds(title, 0, title.length(), textBounds);
        // exactCenterY is negative for glyphs above the baseline. With a frame height of 60 and
        // bounds from -20 to 0, the centre is -10 and the baseline is 30 + 10 = 40, which centres
        // the text vertically.
        float height = frame.height() / 2f - textBounds.exactCenterY();
        // The title starts after the icon plus padding on both sides. With a 24px icon and a
        // padding of 12, it starts at 24 + 24 = 48.
        canvas.drawText(title, icon.getWidth() + xPosition * 2, height, titlePaint);

        canvas.restore();
    }

    @Override
    public Object getType() {
        return ToolType.ATTACHMENTS;
    }

    @Override
    public void onClick() {
        boolean couldHandleRequest;
        Context context = Application.getContext();
        switch (linkType) {
            case ANNOTATION:
            case EPUB:
                // launch another epub
                EPUBInfo epubInfo = ResourceTable.findAlternative(epubEan, null); // get the epub associated with ean, or an alternative
                // The request is marked handled before the result is checked, so a book that
                // cannot be found leaves the click silent, with no error toast.
                couldHandleRequest = true;
                if (epubInfo != null) {
                    String directory = epubInfo.getDirectory();
                    // When the book has no stored directory, the path is derived from the epub
                    // root directory for its EAN and saved on the returned info.
                    if (directory == null) {
                        File epubRootDir = EPUBManager.getEpubRootDirectory(epubInfo.getEAN());
                        directory = epubRootDir.getAbsolutePath();
                        epubInfo.setDirectory(directory);
                    }

                    boolean openSinglePage;
                    // Any negative value, not only the default -1, means a single page.
                    if (secondPage < 0) {   // no second page.
                        openSinglePage = true;
                    } else {    // two pages
                        openSinglePage = false;
                    }

                    // The third argument is true only for ANNOTATION links. Both branches do
                    // nothing when no popup displayer is attached.
                    if (linkType == LinkType.ANNOTATION) {
                        if (null != popupDisplayer) {
                            popupDisplayer.showPopup(epubEan, page, true, openSinglePage);
                        }
                    } else {
                        if (null != popupDisplayer) {
                            popupDisplayer.showPopup(epubEan, page, false, openSinglePage);
                        }
                    }
                }
                break;

            case WEB:
                String theUrl = url;
                if (!theUrl.startsWith("http://") && !theUrl.startsWith("https://")) {
                    theUrl = "http://" + url;
                }
                try {
                    // NEW_TASK is needed because the activity is started from the application
                    // context rather than from an Activity.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(theUrl)).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK));
                    couldHandleRequest = true;
                } catch (ActivityNotFoundException e) {
                    // No installed app can handle the view intent. Marking the request as failed
                    // makes the toast below appear.
                    Log.e(TAG, "No application can handle this request.", e);
                    couldHandleRequest = false;
                }
                break;

            case CAPTURE:
                if (null != popupDisplayer) {
                    CaptureItemEntity entity = new CaptureItemEntity();
                    // For captures, url holds the capture's file path rather than a web address.
                    entity.setFilePath(url);
                    entity.setEpubEan(epubEan);

                    popupDisplayer.showPopup(entity);
                }
                couldHandleRequest = true;    // always handle in this case
                break;

            // RESOURCE links, and any other type, do nothing on click but count as handled.
            default:
                couldHandleRequest = true;
                break;
        }

        // In practice this fires only when a WEB link finds no app to open it.
        if (!couldHandleRequest) {
            Toast.makeText(context, R.string.graphic_editor_preview_error, Toast.LENGTH_LONG).show();
        }
    }
}
