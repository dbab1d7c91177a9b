/*
 * Lists the resources of an EPUB as entities tied to the connected user, showing each one's title,
 * an icon and an optional preview button. refresh loads every resource, and search loads only
 * those whose title contains the query. Both read the connected user's id from UserTable, build
 * entities with ResourceItemEntity.create, replace the items and redraw. A tap on the preview
 * button opens the resource through EPUBReaderActivity.showResource.
 */
package com.welvitia.reader.annotations.panel.fragment.book;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.EPUB.parser.EPUBRessources;
import com.welvitia.db.UserTable;
import com.welvitia.documents.resources.ResourceItemEntity;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.drawerfragments.toc.ResourcesFragment;

import java.util.ArrayList;
import java.util.List;

public class ResourcesAdapter extends BaseAdapter<ResourceItemEntity> {

    private Context context;

    /**
     * Defaults to true. The boolean constructor can turn it off, which hides the preview button in
     * every row.
     */
    private boolean showPreview = true;

    public ResourcesAdapter() {
    }

    public ResourcesAdapter(boolean showPreview) {
        this.showPreview = showPreview;
    }

    @Override
    protected BaseViewHolder newViewHolder(Context context, int itemType) {
        return new ViewHolder(View.inflate(context, R.layout.item_book_resource, null));
    }

    public void refresh(Context context, EPUBManager epubManager) {
        this.context = context.getApplicationContext();

        // The user table is opened only long enough to read the connected user's id, which every
        // created entity carries.
        UserTable userTable = new UserTable(context);
        userTable.open();
        final String userId = userTable.getConnected().UIDUser;
        userTable.close();

        EPUBRessources epubRessources = epubManager.getEpubRessources();
        // A book without a resource list yields an empty list, so the adapter is cleared rather
        // than left with old items.
        List<EPUBRessource> resources = (epubRessources == null)
                ? new ArrayList<EPUBRessource>()
                : epubRessources.ressources;

        List<ResourceItemEntity> items = new ArrayList<>();
        for(EPUBRessource resource : resources) {
            items.add(ResourceItemEntity.create(userId, epubManager, resource));
        }
        setItems(items);
        notifyDataSetChanged();
    }

    public void search(Context context, EPUBManager epubManager, String query) {
        this.context = context.getApplicationContext();

        UserTable userTable = new UserTable(context);
        userTable.open();
        final String userId = userTable.getConnected().UIDUser;
        userTable.close();

        EPUBRessources epubRessources = epubManager.getEpubRessources();
        List<EPUBRessource> resources = (epubRessources == null)
                ? new ArrayList<EPUBRessource>()
                : epubRessources.ressources;


        List<ResourceItemEntity> items = new ArrayList<>();
        for(EPUBRessource resource : resources) {
            // Matching is a case-insensitive substring test on the title, so an empty query keeps
            // every resource. For example, the query "map" matches the title "World Maps".
            if (resource.titre.toLowerCase().contains(query.toLowerCase())) {
                items.add(ResourceItemEntity.create(userId, epubManager, resource));
            }
        }

        setItems(items);
        notifyDataSetChanged();
    }

    public class ViewHolder extends BaseViewHolder {

        private TextView title;
        private ImageView image;
        private ImageButton preview;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) ButterKnife.findById(itemView, R.id.item_book_resource_title);
            image = (ImageView) ButterKnife.findById(itemView, R.id.item_book_resource_image);
            preview = (ImageButton) ButterKnife.findById(itemView, R.id.item_book_resource_preview);
        }

        @Override
        public void bind(int position) {
            super.bind(position);

            final ResourceItemEntity entity = getItem(position);

            title.setText(entity.getTitle());

            ResourcesFragment.setResourceIcon(image, entity.getEpubEan(), entity.getResourceId());

            // When showPreview is true, the button's visibility is not changed here, so it stays
            // as the layout set it. The listener captures this row's entity, so a tap opens that
            // resource.
            if(showPreview) {
                preview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EPUBReaderActivity.showResource(entity.getEpubEan(), entity.getResourceId());
                    }
                });
            }
            else {
                preview.setVisibility(View.GONE);
            }
        }
    }
}
