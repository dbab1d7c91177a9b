/*
 * Drives the document grid of a folder: position 0 is always the create-element cell, and every
 * other position is bound to a document item. Binding picks a preview icon from the item's
 * concrete type, loading resource bookmark icons through Picasso and parsing graphic JSON to
 * choose between a full and an empty page icon. It also wires the item's context menu button to
 * the inherited pop-up menu.
 */
package com.welvitia.v9.legacy.context.folder;

import android.view.View;
import android.view.ViewGroup;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.EPUB.parser.EPUBRessource;
import com.welvitia.v9.legacy.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.bookmark.BookmarkItemModel;
import com.welvitia.v9.legacy.documents.folder.FolderItemModel;
import com.welvitia.v9.legacy.documents.graphic.GraphicItemModel;
import com.welvitia.v9.legacy.reader.annotations.converter.IdenticalContext;
import com.welvitia.v9.legacy.reader.annotations.database.PageUtils;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.PageEntity;
import com.welvitia.v9.legacy.reader.annotations.editor.EditorModel;
import com.welvitia.v9.legacy.reader.annotations.util.EpubManagerCache;
import com.squareup.picasso.Picasso;

/**
 * Adapter of the document grid, manage the creation and the binding of the
 * view.
 * 
 */
public class FolderCollectionAdapter extends AbstractBaseContextCollectionAdapter {


    /**
     * Create a new instance of the adapter of the document grid.
     * 
     * @param contextController The context controller.
     * @param mColumnCount	The initial column count.
     */
    public FolderCollectionAdapter(FolderController contextController,
            int mColumnCount) {
        super(contextController, mColumnCount);
    }


    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        // Position 0 is reserved for the create cell; the controller marks it fixed and puts a
        // placeholder folder item there, so real documents start at 1.
        if (position == 0) {

            rowView = buildCreateElementView(rowView);

        } else {

            rowView = buildDocumentItemView(position, rowView);

        }

        return rowView;
    }

    private EPUBManager loadEpubManager(String isbn){
        return EpubManagerCache.get(isbn);
    }

    /**
     * Maps a bookmarked EPUB resource to its preview drawable. Types not listed fall to the
     * default toolbox icon, and html is refined by nature. For example html with animation gives
     * the animation icon, while html with any nature other than animation, exercice or other gives
     * the pdf preview icon. A null type or a null nature on the html path throws
     * NullPointerException, as any Java switch on a null enum does.
     */
    private int getResourceTypeIcon(EPUBRessource.Type type,EPUBRessource.Nature nature){
        switch (type)
        {
            default:
                return R.drawable.ic_toolbox_resources_normal;
            case pdf:
                return R.drawable.icon_resource_pdf_preview;
            case video:
                return R.drawable.icon_resource_video_preview;
            case ud:
                return R.drawable.icon_resource_exercise_preview;
            case audio:
                return R.drawable.icon_resource_audio_preview;
            case html:
                switch (nature)
                {
                    case animation:
                        return R.drawable.ressource_icon_animation;
                    case exercice:
                        return R.drawable.icon_resource_exercise_preview;
                    case other:
                        return R.drawable.ressource_icon_html;
                    default:
                        return R.drawable.icon_resource_pdf_preview;
                }
            case image:
                return R.drawable.icon_image_preview;
        }
    }

    @Override
    protected void bindViewContent(View rowView, final AbstractDocumentItemModel itemData) {

        // The holder comes from the row's tag, so rowView must be a view the adapter built with a
        // DocumentViewHolder attached.
        final DocumentViewHolder holder = (DocumentViewHolder) rowView.getTag();

        // Set the title
        final String title = itemData.getTitle();
        holder.getTitle().setText(title);
        // Row views are recycled, so any Picasso load still pending for this ImageView is
        // cancelled first. Otherwise a late result from a previous binding could overwrite the
        // icon set below.
        Picasso.with(holder.getBackground().getContext()).cancelRequest(holder.getBackground());

        // The instanceof checks run in order and the first match wins. Any type not matched falls
        // through to the plain page icon.
        if (itemData instanceof FolderItemModel) {
            holder.getBackground().setImageResource(R.drawable.icon_folder);
        } else if (itemData instanceof BookmarkItemModel) {
            BookmarkItemModel bkm =  (BookmarkItemModel) itemData;
            if(bkm.getRessource() != null){
                EPUBRessource ressource = bkm.getRessource();
                // The icon is a drawable resource id, but it goes through Picasso so that this
                // load is tracked on the view and the cancelRequest above can cancel it on rebind.
                Picasso.with(holder.getBackground().getContext()).
                        load(getResourceTypeIcon(ressource.getType(),ressource.getNature())).into(holder.getBackground());
            }else{
                holder.getBackground().setImageResource(R.drawable.icon_bookmark_preview);
            }
        } else if (itemData instanceof CaptureItemEntity) {
            holder.getBackground().setImageResource(R.drawable.icon_capture_preview);
        } else if (itemData instanceof PageEntity) {
            holder.getBackground().setImageResource(R.drawable.icon_annotation_preview);
        } else if (itemData instanceof GraphicItemModel) {
            GraphicItemModel item = (GraphicItemModel) itemData;
            // The graphic's JSON is parsed on every bind. A null model, a null shape list or an
            // empty shape list all give the empty page icon, while one or more shapes give the
            // full preview.
            EditorModel model = PageUtils.loadModel(new IdenticalContext(),item.json);
            if (model != null && model.getShapes() != null && model.getShapes().size() > 0) {
                holder.getBackground().setImageResource(R.drawable.icon_page_full_preview);
            }else {
                holder.getBackground().setImageResource(R.drawable.icon_page);
            }
        }
        else {
            holder.getBackground().setImageResource(R.drawable.icon_page);
        }

        // Set the listener that will display the pop-up menu
        holder.getContextMenuBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new listener is set on each bind so that a recycled button opens the menu for
                // the item now bound, not for an earlier one.
                showPopupMenu(holder, holder.getContextMenuBtn(), itemData, true);
            }
        });
        holder.getContextMenuBtn().setVisibility(View.VISIBLE);
    }
}
