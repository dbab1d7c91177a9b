/*
 * Base grid adapter for a collection of documents and folders. It reads its context and items from
 * an AbstractBaseContextController and sends every user action back to that controller.
 * buildDocumentItemView reuses or inflates a tile, fills it through bindViewContent, and stores
 * the tile's click listener in its DocumentViewHolder instead of on the view. Tile clicks select
 * the item in selection mode; otherwise they open a folder, or a document in consultation mode,
 * and then refresh the controller. Other builders make the create-note, create-graphic,
 * create-folder and create-element tiles, and popup menu choices are mapped to controller calls in
 * doPopupMenuAction.
 */
package com.welvitia.context;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.welvitia.components.toolbar.AbstractToolbarWrapper;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.documents.note.NoteItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.workspaces.personal.PersonalWorkspaceActivity;
import com.welvitia.workspaces.personal.consultation.CoursConsultationActivity;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public abstract class AbstractBaseContextCollectionAdapter extends BaseDynamicGridAdapter {

    /**
     * Supplies the context and the item list, and receives every open, select, create, delete and
     * rename request.
     */
    protected AbstractBaseContextController controller;

    public AbstractBaseContextCollectionAdapter(AbstractBaseContextController controller, int columnCount) {
        // The controller's item list is handed to the grid adapter once, at construction.
        super(controller.getContext(), controller.getItems(), columnCount);
        this.controller = controller;
    }

    protected View buildDocumentItemView(final int position, View convertView) {
        final DocumentViewHolder holder;
        // A recycled view is reused only if its tag is a DocumentViewHolder. The create-tile
        // builders return views without that tag, so such a view is never rebound as a document
        // tile.
        if (convertView != null && convertView.getTag() instanceof DocumentViewHolder) {
            holder = (DocumentViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) controller.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the grid attaches the view itself.
            convertView = inflater.inflate(R.layout.fragment_default_grid_item, null);

            holder = new DocumentViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.document_item_text);
            holder.cover = (ImageView) convertView.findViewById(R.id.document_item_image);
            holder.background = (ImageView) convertView.findViewById(R.id.document_item_background_image);
            holder.select = (ImageView) convertView.findViewById(R.id.document_item_is_selected);
            holder.contextMenuBtn = (ImageView) convertView.findViewById(R.id.context_menu_btn);

            convertView.setTag(holder);
        }

        final AbstractDocumentItemModel itemData = (AbstractDocumentItemModel) getItem(position);
        // A null item returns the view without binding it, so a recycled view keeps the content it
        // last showed.
        if (itemData == null) return convertView;

        bindViewContent(convertView, itemData);

        // Stores the holder on the model, so code that has only the item can reach the views
        // currently showing it.
        itemData.setTag(convertView.getTag());

        controller.isItemSelected(itemData);

        // On ajoute les actions dans l'object DocumentViewHolder
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes any open workspace popups before the click is handled.
                hidePopups();

                // On crée une liste qui ne contient pas les dossiers
                List<AbstractDocumentItemModel> items = new ArrayList<>();
                for (Object object : getItems()) {
                    if (object instanceof FolderItemModel) {
                        continue;
                    }
                    items.add((AbstractDocumentItemModel) object);
                }

                // Si le controleur est en cours de selection, on select l'item
                if (controller.isSelectionModeActivated()) {
                    controller.doSelectItem(itemData);
                } else {
                    // Si l'item est un dossier, on va y allé.
                    if (itemData instanceof FolderItemModel) {
                        controller.doOpenFolderItem(itemData.getId());
                    } else {
                        // Sinon c'est un document, on demande au controller de faire un action
                        // suivant le type du document
                        controller.doOpenDocumentItem(itemData, CoursConsultationActivity.ConsultationMode.CONSULTATION);
                    }
                }

                // Refreshes the controller after every click, whichever branch ran.
                controller.update();
            }
        };

        if (holder != null) {
            // The listener is only kept in the holder and is not attached to convertView; the
            // grid's owner must fetch it with getOnClickListener and call it.
            holder.onClickListener = onClickListener;
        }

        return convertView;
    }

    /**
     * On set les informations du document dans le holder
     *
     * @param finalConvertView
     * @param itemData
     */
    protected void bindViewContent(final View finalConvertView, final AbstractDocumentItemModel itemData) {
        // Expects the view's tag to be a DocumentViewHolder, which buildDocumentItemView sets
        // before calling this method.
        final DocumentViewHolder holder = (DocumentViewHolder) finalConvertView.getTag();

        // On concatène le préfixe et le titre
        final String title = itemData.getPrefix() + itemData.getTitle();

        holder.title.setText(title);

        // On définit l'image du dossier ainsi que ces différents états
        // On regarde si il y a une miniature, sinon on cache la couverture
        boolean isFolder = itemData instanceof FolderItemModel;
        if (isFolder) {
            holder.background.setImageResource(R.drawable.document_folder);
            // INVISIBLE rather than GONE keeps the cover's space in the layout, so folder and
            // document tiles line up.
            holder.cover.setVisibility(View.INVISIBLE);
        } else {
            holder.background.setImageResource(R.drawable.document_default_document);
            // TODO il faut recuperer la première page du document si graphic/note
            final Bitmap preview = controller.getPreviewThumb(itemData);
            if (preview != null) {
                holder.cover.setImageBitmap(preview);
                holder.cover.setVisibility(View.VISIBLE);
            } else {
                holder.cover.setVisibility(View.INVISIBLE);
            }
        }

        // The popup is anchored to the whole tile, not to the small menu button.
        OnClickListener contextMenuOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(holder, finalConvertView, itemData, true);
            }
        };

        // afficher le menu contextuel
        if (itemData instanceof NoteItemModel || itemData instanceof GraphicItemModel || isFolder) {
            holder.contextMenuBtn.setOnClickListener(contextMenuOnClickListener);
            holder.contextMenuBtn.setVisibility(View.VISIBLE);
        } else {
            holder.contextMenuBtn.setOnClickListener(null);
            holder.contextMenuBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void hidePopups() {
        // Popups are hidden only when the host is a PersonalWorkspaceActivity; in any other
        // context this does nothing.
        if (controller.getContext() instanceof PersonalWorkspaceActivity) {
            ((PersonalWorkspaceActivity) controller.getContext()).hidePopups();
        }
    }

    /**
     * On affiche le popup document item
     * @param holder
     * @param view
     * @param itemData
     */
    protected void showPopupMenu(final DocumentViewHolder holder, final View view, final AbstractDocumentItemModel itemData, boolean flag) {
        PopupMenu popupMenu = new PopupMenu(controller.getContext(), view);
        popupMenu.inflate(R.menu.item_popup_menu);

        if (itemData instanceof GraphicItemModel) {
            // change_format is made visible here only for graphic items.
            popupMenu.getMenu().findItem(R.id.change_format).setVisible(true);
        }

        PopupMenu.OnMenuItemClickListener clickListener = new PopupMenu.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                // Returns whether doPopupMenuAction handled the id, so the menu can pass unhandled
                // ids on.
                boolean process = doPopupMenuAction(item.getItemId(), itemData);
                if (process) return true;
                return false;
            }
        };

        popupMenu.setOnMenuItemClickListener(clickListener);
        popupMenu.show();
    }

    public boolean doPopupMenuAction(int itemId, AbstractDocumentItemModel itemData) {
        // Returns true for delete, rename, move_to_folder and change_format, and false for any
        // other id.
        switch (itemId) {
            case R.id.delete:
                controller.doDeleteSingleItem(itemData);
                break;
            case R.id.rename:
                controller.doRenameItem(itemData);
                break;
            case R.id.move_to_folder:
                break;
            case R.id.change_format:
                // Checks the type before the cast, because this method is public and can be called
                // with any id and item.
                if (itemData instanceof GraphicItemModel) {
                    controller.doChangePageFormat((GraphicItemModel) itemData);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    protected View buildCreateNoteView(View convertView) {
        // Inflates only when no view is given. A supplied view is used as it is, and its click
        // listener is replaced.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) controller.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_create_note_grid_item, null);
        }

        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Create actions are ignored while selection mode is on, and the check happens at
                // click time.
                if (!controller.isSelectionModeActivated()) {
                    controller.doCreateNote();
                }
            }
        });

        return convertView;
    }

    protected View buildCreateGraphicView(View convertView) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) controller.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_create_graphic_document_grid_item,
                    null);
        }

        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!controller.isSelectionModeActivated()) {
                    controller.doCreateGraphic();
                }
            }
        });

        return convertView;
    }

    protected View buildCreateElementView(View convertView) {
        // Unlike the other builders, this one ignores convertView and inflates a new view on every
        // call.
        LayoutInflater inflater = (LayoutInflater) controller.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View elementView = inflater.inflate(R.layout.fragment_cours_create_elements_grid_item, null);

        elementView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopups();
                PopupMenu popup = new PopupMenu(controller.getContext(), v);
                MenuInflater menuInflater = popup.getMenuInflater();
                menuInflater.inflate(R.menu.item_cours_add_element, popup.getMenu());

                /* Permission pour la création d'un dossier */
                if (controller.getFolder() != null
                        && !controller.getFolder().canCreateSubFolder()) {
                    popup.getMenu().findItem(R.id.new_folder).setVisible(false);
                }

                PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.new_folder:
                                if (!controller.isSelectionModeActivated()) {
                                    controller.doCreateFolder();
                                }
                                break;
                            case R.id.new_page:
                                if (!controller.isSelectionModeActivated()) {
                                    controller.doCreatePage();
                                }
                                break;
                            case R.id.add_manuel_content:
                                // Triggers the workspace toolbar's cart-table button through the
                                // shared static helper instead of calling the controller.
                                AbstractToolbarWrapper.triggerButtonAction(R.id.workspace_toolbar_cart_table);
                                break;
                        }
                        // Reports every menu click as handled, including ids that match no case.
                        return true;
                    }
                };

                popup.setOnMenuItemClickListener(menuItemClickListener);

                popup.show();


                //TODO Ajouter des popup pour selectionner quoi rajouter en plus des notes/pages
            }
        });

        return elementView;
    }

    protected View buildCreateFolderView(View convertView) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) controller.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_create_folder_document_grid_item, null);
        }

        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Popups are hidden even in selection mode, but the folder is created only outside
                // it.
                hidePopups();
                if (!controller.isSelectionModeActivated()) {
                    controller.doCreateFolder();
                }
            }
        });

        return convertView;
    }

    /**
     * Caches one document tile's views so a recycled tile is not searched again with findViewById.
     * Fields are filled in buildDocumentItemView.
     */
    public static class DocumentViewHolder {

        public OnClickListener getOnClickListener() {
            return onClickListener;
        }

        /**
         * Set for each bind in buildDocumentItemView and read by the grid's owner through
         * getOnClickListener.
         */
        private OnClickListener onClickListener;

        TextView title;

        public ImageView background;

        public ImageView cover;

        public ImageView select;

        public ImageView contextMenuBtn;

        public ImageView getBackground() {
            return background;
        }

        public ImageView getCover() {
            return cover;
        }

        public ImageView getSelect() {
            return select;
        }

        public ImageView getContextMenuBtn() {
            return contextMenuBtn;
        }

        public TextView getTitle() {
            return title;
        }
    }

    /**
     * Pairs a tile view with the item model it shows.
     */
    class PassObject {

        View view;
        AbstractDocumentItemModel item;

        PassObject(View view, AbstractDocumentItemModel item) {
            this.view = view;
            this.item = item;
        }
    }
}
