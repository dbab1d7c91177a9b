/*
 * Builds the grid cells of a document collection on top of a dynamic grid adapter, and hands every
 * user action to the controller given at construction. Document cells are inflated once and cached
 * in a DocumentViewHolder stored as the view's tag. They are then rebound for each position by
 * bindViewContent, which picks folder or document artwork and a controller-supplied thumbnail. The
 * menu button on a cell opens a popup whose choices go through doPopupMenuAction to controller
 * methods. Separate builders produce the fixed "create" cells for notes, graphics, folders and the
 * page/folder chooser, and those cells act only while the controller is not in selection mode.
 */
package com.welvitia.v9.legacy.context;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.folder.FolderItemModel;
import com.welvitia.v9.legacy.documents.graphic.GraphicItemModel;
import com.welvitia.v9.legacy.documents.note.NoteItemModel;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public abstract class AbstractBaseContextCollectionAdapter extends BaseDynamicGridAdapter {
    /**
     * Source of the context, items, thumbnails, selection state and every action a cell can
     * trigger.
     */
    protected AbstractBaseContextController controller;

    public AbstractBaseContextCollectionAdapter(AbstractBaseContextController controller, int columnCount) {
        // The super call reads context and items from the constructor argument, because the field
        // is only assigned on the next line.
        super(controller.getContext(), controller.getItems(), columnCount);
        this.controller = controller;
    }

    /**
     * A recycled view is reused only when its tag is a DocumentViewHolder. A recycled create cell
     * has no such tag, so a fresh item layout is inflated instead of binding into the wrong
     * layout.
     */
    protected View buildDocumentItemView(int position, View convertView) {

        DocumentViewHolder holder = null;
        if (convertView != null && convertView.getTag() instanceof DocumentViewHolder) {
            holder = (DocumentViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) controller.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the grid cell is attached later by the adapter's
            // caller rather than here.
            convertView = inflater.inflate(R.layout.fragment_default_grid_item, null);
            holder = new DocumentViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.document_item_text);
            holder.cover = (ImageView) convertView.findViewById(R.id.document_item_image);
            holder.background = (ImageView) convertView.findViewById(R.id.document_item_background_image);
            holder.select = (ImageView) convertView.findViewById(R.id.document_item_is_selected);
            holder.contextMenuBtn = (ImageView) convertView.findViewById(R.id.context_menu_btn);
            convertView.setTag(holder);
        }

        // If the position yields no item, the view comes back without binding and still shows
        // whatever a recycled view last held.
        final AbstractDocumentItemModel itemData = (AbstractDocumentItemModel) getItem(position);

        if (itemData == null) {
            return convertView;
        }
        bindViewContent(convertView, itemData);
        // Stores the holder on the model, so code that has only the model can reach the cell's
        // current views.
        itemData.setTag(convertView.getTag());

        controller.isItemSelected(itemData);

        // In selection mode a tap toggles the item through doSelectItem. Otherwise only folders
        // react, by opening. In both cases update then re-pulls the items.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                hidePopups();

                List<AbstractDocumentItemModel> list = new ArrayList<>();
                for (Object item : getItems()) {
                    if (item instanceof FolderItemModel) continue;
                    list.add((AbstractDocumentItemModel) item);
                }

                if (controller.isSelectionModeActivated()) {
                    controller.doSelectItem(itemData);
                } else {

                    if(itemData instanceof FolderItemModel){
                        controller.doOpenFolderItem(itemData.getId());
                    }
                }

                controller.update();

            }
        };

        // The listener is not attached to the view itself. It is kept in the holder and read
        // through getOnClickListener, so whatever handles grid clicks must fetch it from the
        // view's tag.
        if (holder != null) holder.onClickListener = onClickListener;
        return convertView;
    }

    protected void bindViewContent(final View finalConvertView, final AbstractDocumentItemModel itemData) {
        final DocumentViewHolder holder = (DocumentViewHolder) finalConvertView.getTag();

        // The prefix is prepended without a separator, so prefix "1. " and title "Notes" display
        // as "1. Notes".
        String title = itemData.getPrefix() + itemData.getTitle();
        holder.title.setText(title);

        boolean isFolder = itemData instanceof FolderItemModel;

        if (isFolder) {
            holder.background.setImageResource(R.drawable.document_folder);
            // Each branch sets the cover's visibility explicitly because holders are reused, and a
            // thumbnail from the previous document would otherwise stay visible on a folder.
            holder.cover.setVisibility(View.INVISIBLE);

        } else {

            holder.background.setImageResource(R.drawable.document_default_document);

            // The thumbnail is fetched synchronously while binding, and a null result hides the
            // cover rather than leaving the old image.
            Bitmap bitmap = controller.getPreviewThumb(itemData);
            if (bitmap != null) {
                holder.cover.setImageBitmap(bitmap);
                holder.cover.setVisibility(View.VISIBLE);
            } else {
                holder.cover.setVisibility(View.INVISIBLE);
            }
        }

        View.OnClickListener menuClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                showPopupMenu(holder, finalConvertView, itemData, true);
            }
        };

        // Only notes, graphics and folders get the menu button; other types hide it.
        if (itemData instanceof NoteItemModel || itemData instanceof GraphicItemModel || isFolder) {
            // The listener captures this holder, view and item, so it is replaced on every bind to
            // follow the item now shown.
            holder.contextMenuBtn.setOnClickListener(menuClickListener);
            holder.contextMenuBtn.setVisibility(View.VISIBLE);
        } else {
            // The listener is cleared as well as hidden, so a recycled view cannot open a menu for
            // the item it showed before.
            holder.contextMenuBtn.setOnClickListener(null);
            holder.contextMenuBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cached child views of one document cell, plus the tap listener built for the item it
     * currently shows.
     */
    public static class DocumentViewHolder {
        TextView title;
        public ImageView cover;
        public ImageView background;
        public ImageView contextMenuBtn;
        public ImageView select;
        private View.OnClickListener onClickListener;

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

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
     * Pairs a cell view with its item so both can travel together as one object.
     */
    class PassObject {
        View view;
        AbstractDocumentItemModel item;

        PassObject(View view, AbstractDocumentItemModel item) {
            this.view = view;
            this.item = item;
        }
    }

    private void hidePopups() {
    }

    /**
     * Anchors the popup to the given view and reveals change_format only for graphics. The chosen
     * id and the item captured at show time go to doPopupMenuAction.
     */
    protected void showPopupMenu(DocumentViewHolder holder, View v, final AbstractDocumentItemModel itemData, boolean forPage) {
        //Creating the instance of PopupMenu
        final PopupMenu popup = new PopupMenu(controller.getContext(), v);
        //Inflating the Popup using xml file
        popup.inflate(R.menu.item_popup_menu);

        if (itemData instanceof GraphicItemModel)
            popup.getMenu().findItem(R.id.change_format).setVisible(true);

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                return doPopupMenuAction(item.getItemId(), itemData);
            }
        });

        popup.show();//showing popup menu
    }

    /**
     * Returns true for the four known ids so the popup treats the click as handled, and false for
     * any other id. change_format on a non-graphic item is still reported as handled, with no
     * controller call.
     */
    public boolean doPopupMenuAction(int itemId, AbstractDocumentItemModel element) {
        switch (itemId) {
            case R.id.rename:
                controller.doRenameItem(element);
                break;

            case R.id.change_format:

                if (element instanceof GraphicItemModel) {
                    controller.doChangePageFormat((GraphicItemModel) element);
                }
                break;

            case R.id.move_to_folder:

                break;

            case R.id.delete:
                controller.doDeleteSingleItem(element);
                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Inflates only when no view is passed in. The click listener is set again on every call, so a
     * reused view always routes to doCreateNote.
     */
    protected View buildCreateNoteView(View convertView) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) controller.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_create_note_grid_item, null);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!controller.isSelectionModeActivated()) controller.doCreateNote();
            }
        });
        return convertView;
    }

    protected View buildCreateGraphicView(View convertView) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) controller.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_create_graphic_document_grid_item, null);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!controller.isSelectionModeActivated()) controller.doCreateGraphic();
            }
        });
        return convertView;
    }

    /**
     * Always inflates a new layout, so any view passed in is replaced rather than reused.
     */
    protected View buildCreateElementView(View convertView) {

        LayoutInflater inflater = (LayoutInflater) controller.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.fragment_cours_create_elements_grid_item, null);

        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hidePopups();
                final PopupMenu popup = new PopupMenu(controller.getContext(), v);

                popup.getMenuInflater().inflate(R.menu.item_cours_add_element, popup.getMenu());

                // Hides "new folder" only inside a folder that forbids subfolders. At the top
                // level getFolder is null and the option stays visible.
                if (controller.getFolder() != null && !controller.getFolder().canCreateSubFolder()) {
                    popup.getMenu().findItem(R.id.new_folder).setVisible(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.new_page:
                                if (!controller.isSelectionModeActivated()) controller.doCreatePage();
                                break;

                            case R.id.new_folder:
                                if (!controller.isSelectionModeActivated()) controller.doCreateFolder();
                                break;

                            default:

                                break;
                        }
                        // Every menu choice, including an unknown id, is reported as handled.
                        return true;
                    }
                });

                popup.show();
            }
        });

        return convertView;
    }

    /**
     * Closes any popups before creating the folder, and like the other create cells does nothing
     * while selection mode is on.
     */
    protected View buildCreateFolderView(View convertView) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) controller.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_create_folder_document_grid_item, null);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hidePopups();
                if (!controller.isSelectionModeActivated()) controller.doCreateFolder();
            }
        });
        return convertView;
    }
}
