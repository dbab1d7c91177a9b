package com.welvitia.reader.annotations.dialog;

import android.content.Context;
import android.view.View;

import com.welvitia.context.AbstractBaseContextController;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.converter.IdenticalContext;
import com.welvitia.reader.annotations.database.PageUtils;
import com.welvitia.reader.annotations.editor.EditorModel;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.model.DocumentBackground;
import com.welvitia.reader.annotations.util.ColorUtils;

/**
 * Popup creating a page of the current folder, or changing the format of an existing page. A page
 * is a graphic document; a new one is stored in the controller's folder at the element position.
 * A page whose format changes keeps its shapes: only its frame, title and background change.
 */
public class PageCreationDialog extends AbstractDocumentFormatDialog {

    private final GraphicItemModel page;

    /**
     * Position of the new page among the folder's items. The default puts it last.
     */
    private int elementPosition = Integer.MAX_VALUE;

    private View.OnClickListener onFinishCallback;

    /**
     * @param page page whose format changes, or null to create a new page
     */
    public PageCreationDialog(Context context, AbstractBaseContextController controller, GraphicItemModel page) {
        super(context, controller);
        this.page = page;
    }

    public void setElementPosition(int elementPosition) {
        this.elementPosition = elementPosition;
    }

    /**
     * Run after the page is stored and the context reloaded, with the button that confirmed the
     * popup.
     */
    public void setOnFinishCallback(View.OnClickListener onFinishCallback) {
        this.onFinishCallback = onFinishCallback;
    }

    @Override
    protected int getDialogTitle() {
        return page == null ? R.string.page_create_dialog : R.string.page_format_dialog;
    }

    @Override
    protected String getInitialTitle() {
        return page == null ? super.getInitialTitle() : page.getTitle();
    }

    @Override
    protected Rect getInitialFormat() {
        if (page == null) {
            return super.getInitialFormat();
        }
        return findFormat(PageUtils.loadModel(new IdenticalContext(), page.json).getFrame());
    }

    @Override
    protected DocumentBackground getInitialBackground() {
        return page == null ? super.getInitialBackground() : findBackground(page.backgroundPortraitUrl);
    }

    @Override
    protected Integer getInitialColor() {
        return page == null ? super.getInitialColor() : Integer.valueOf(ColorUtils.stringToColor(page.backgroundColor));
    }

    @Override
    protected void onFinish(View finishButton, String title, Rect format, DocumentBackground background, int color) {
        if (page == null) {
            GraphicItemModel newPage = controller.getItemsManager().createGraphic(title, format, background, color);
            FolderItemModel folder = controller.getFolder();
            if (folder != null) {
                newPage.setFolder(folder);
            }
            renderCover(context, newPage);
            // Inserts the page, renumbers and pushes every item, then reloads the context.
            controller.doMoveItem(newPage, elementPosition);
        } else {
            IdenticalContext identicalContext = new IdenticalContext();
            EditorModel model = PageUtils.loadModel(identicalContext, page.json);
            model.setFrame(format);
            page.setTitle(title);
            page.json = PageUtils.saveModel(identicalContext, model);
            page.backgroundColor = ColorUtils.colorToString(color);
            page.backgroundPortraitUrl = background.getPortraitUrl();
            page.backgroundLandscapeUrl = background.getLandscapeUrl();
            page.push();
            renderCover(context, page);
            controller.update();
        }

        if (onFinishCallback != null) {
            onFinishCallback.onClick(finishButton);
        }
    }
}
