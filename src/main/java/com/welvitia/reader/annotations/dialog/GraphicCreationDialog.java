package com.welvitia.reader.annotations.dialog;

import android.content.Context;
import android.view.View;

import com.welvitia.context.AbstractBaseContextController;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.model.DocumentBackground;

/**
 * Popup creating a graphic document: once confirmed, the graphic is stored with an empty page of
 * the chosen format, put first in the context and opened in the graphic editor.
 */
public class GraphicCreationDialog extends AbstractDocumentFormatDialog {

    private final FolderItemModel folder;

    /**
     * @param folder folder the graphic goes into, or null for none
     */
    public GraphicCreationDialog(Context context, AbstractBaseContextController controller, FolderItemModel folder) {
        super(context, controller);
        this.folder = folder;
    }

    @Override
    protected int getDialogTitle() {
        return R.string.graphic_create_dialog;
    }

    @Override
    protected void onFinish(View finishButton, String title, Rect format, DocumentBackground background, int color) {
        GraphicItemModel graphic = controller.getItemsManager().createGraphic(title, format, background, color);
        if (folder != null) {
            graphic.setFolder(folder);
        }
        renderCover(context, graphic);
        // Same as a new note: first in the list, then opened in its editor. Moving it pushes every
        // item of the context, the graphic and its folder included.
        controller.doMoveItem(graphic, 0);
        controller.doOpenGraphicItem(graphic.getId());
    }
}
