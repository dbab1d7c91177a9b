/*
 * Drives the folder grid by turning each list position into a tile view. Position 0 always becomes
 * the content-creation tile, and every other position goes through the base class's document path.
 * That path relies on bindViewContent to fill a recycled tile. bindViewContent chooses the tile's
 * icon from the item's runtime class, sets its title, and points its context-menu button at the
 * base popup menu. For bookmarks that carry a resource, getResourceTypeIcon maps the resource's
 * type and nature to a drawable, which Picasso then loads into the tile.
 */
package com.welvitia.context.folder;

import android.view.View;
import android.view.ViewGroup;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.converter.IdenticalContext;
import com.welvitia.reader.annotations.database.PageUtils;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.editor.EditorModel;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.squareup.picasso.Picasso;

public class FolderCollectionAdapter extends AbstractBaseContextCollectionAdapter {


    /**
     * columnCount only seeds the base adapter; FolderFragment later updates it through
     * setColumnCount once the grid is laid out.
     */
    public FolderCollectionAdapter(FolderController contextController, int columnCount) {
        super(contextController, columnCount);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        /*
        *  Cas spécifique du fédérateur :
        *  On a créer une premiere case qui doit servir
        *  à la création de contenu
        */
        if (position == 0) {
            return buildCreateElementView(convertView);
        }

        /*
        *  Implémentation du comportement par défaut :
        *  Il permet l'affichage de tous les documents,
        *  ainsi que la mise en edit mode des cases
        *  lors d'un clique long
        */
        return buildDocumentItemView(position, convertView);
    }


    /**
     * Returns the drawable for a resource in two steps: first by type, then by nature for html
     * only. An html resource whose nature is not animation, exercice or other falls back to the
     * pdf preview icon. For example, (audio, any nature) gives the audio preview, and an unlisted
     * type gives the toolbox icon. type must be non-null, and so must nature when type is html,
     * because switching on a null enum throws NullPointerException.
     */
    private int getResourceTypeIcon(EPUBRessource.Type type, EPUBRessource.Nature nature) {
        switch (type) {
            case html:
                switch (nature) {
                    case animation:
                        return R.drawable.ressource_icon_animation;
                    case exercice:
                        return R.drawable.icon_resource_exercise_preview;
                    case other:
                        return R.drawable.ressource_icon_html;
                    default:
                        return R.drawable.icon_resource_pdf_preview;
                }
            case pdf:
                return R.drawable.icon_resource_pdf_preview;
            case audio:
                return R.drawable.icon_resource_audio_preview;
            case video:
                return R.drawable.icon_resource_video_preview;
            case image:
                return R.drawable.icon_image_preview;
            case ud:
                return R.drawable.icon_resource_exercise_preview;
            default:
                return R.drawable.ic_toolbox_resources_normal;
        }
    }

    @Override
    protected void bindViewContent(final View itemView, final AbstractDocumentItemModel itemData) {
        // The holder is the one stored as the view's tag, so itemView must be a tile created by
        // the base adapter's document path.
        final DocumentViewHolder holder = (DocumentViewHolder) itemView.getTag();
        String title = itemData.getTitle();
        holder.getTitle().setText(title);
        // The ImageView is recycled across items. Cancelling any pending Picasso load first stops
        // a late result for a previous item from overwriting the icon set below.
        Picasso.with(holder.getBackground().getContext()).cancelRequest(holder.getBackground());

        if (itemData instanceof FolderItemModel) {
            holder.getBackground().setImageResource(R.drawable.icon_folder);

        } else if (itemData instanceof BookmarkItemModel) {
            BookmarkItemModel bookmark = (BookmarkItemModel) itemData;
            // A bookmark with no resource gets the generic bookmark icon; one with a resource gets
            // an icon for its resource type.
            if (bookmark.getRessource() != null) {

                //We use the type of the ressource that will be indicated on the holder
                EPUBRessource ressource = bookmark.getRessource();
                // This goes through Picasso, so it is the request that the cancel call above
                // discards when this view is rebound to another item.
                Picasso.with(holder.getBackground().getContext())
                        .load(getResourceTypeIcon(ressource.getType(), ressource.getNature()))
                        .into(holder.getBackground());

            } else {
                holder.getBackground().setImageResource(R.drawable.icon_bookmark_preview);
            }


        } else if (itemData instanceof CaptureItemEntity) {
            holder.getBackground().setImageResource(R.drawable.icon_capture_preview);

        } else if (itemData instanceof PageEntity) {
            holder.getBackground().setImageResource(R.drawable.icon_annotation_preview);

        } else if (itemData instanceof GraphicItemModel) {
            GraphicItemModel go = (GraphicItemModel) itemData;
            // The graphic's JSON is parsed again on every bind. A model with at least one shape
            // shows the filled-page preview. A null model, a null shape list or an empty list
            // shows the blank page icon.
            EditorModel dm = PageUtils.loadModel(new IdenticalContext(), go.json);
            if (dm != null && dm.getShapes() != null && dm.getShapes().size() > 0)
                holder.getBackground().setImageResource(R.drawable.icon_page_full_preview);
            else
                holder.getBackground().setImageResource(R.drawable.icon_page);

        } else {
            holder.getBackground().setImageResource(R.drawable.icon_page);

        }

        // The listener captures this bind's holder and item. setOnClickListener keeps a single
        // listener, so rebinding replaces the previous item's menu target.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FolderCollectionAdapter.this.showPopupMenu(holder, holder.getContextMenuBtn(), itemData, true);
            }
        };
        holder.getContextMenuBtn().setOnClickListener(listener);
        // Visibility is reset on every bind, so a recycled view always shows the menu button
        // whatever state it was left in.
        holder.getContextMenuBtn().setVisibility(View.VISIBLE);
    }

    /**
     * Returns whatever EpubManagerCache holds for the given libraryPiNumber; nothing is loaded or
     * created here.
     */
    private EPUBManager loadEpubManager(String libraryPiNumber) {
        EPUBManager manager = EpubManagerCache.get(libraryPiNumber);
        return manager;
    }

}
