/*
 * Displays one tab of the cart table (favourites, captures or annotations) as a selectable list
 * and passes the chosen item to the panel controller for the current tool type. A caller fills the
 * list through setItems with a tab index, and refreshListContent then sets the empty-list text,
 * the selection hint and the visibility of the favourites filter, and copies a filtered snapshot
 * into the inner ListAdapter. Tapping a row toggles selectedItem, which onValidate and
 * updateControllerValues read. onUpdateFields works the other way and selects the row that matches
 * the controller's current entity. The page and resource checkboxes re-run the refresh when they
 * change.
 */
package com.welvitia.reader.annotations.panel.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.panel.PanelController;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.panel.controller.AbstractController;
import com.welvitia.reader.annotations.panel.controller.AttachmentsController;
import com.welvitia.reader.annotations.panel.controller.CaptureController;
import com.welvitia.reader.annotations.panel.fragment.book.AbstractToolPanelFragment;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.drawerfragments.CartTableFragment;
import com.welvitia.reader.drawerfragments.toc.ResourcesFragment;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * fragment carttable content (favoris/captures/annotations)
 */
public class CarttableContentFragment extends AbstractToolPanelFragment {

    /**
     * Holds only the filtered copy of mItems that is currently shown, and is created in
     * onViewCreated, so it is null before the view exists.
     */
    private ListAdapter adapter;
    /**
     * Unfiltered items for the current tab, replaced as a whole by setItems.
     */
    private ArrayList<AbstractDocumentItemModel> mItems = new ArrayList<>();
    private TextView emptyText;
    private CheckBox pageFilter;
    private CheckBox resourceFilter;
    private boolean favorisFilterEnabled = true;
    private EPUBManager epubManager;
    /**
     * Chooses which controller getController returns; it defaults to the attachments controller.
     */
    private ToolType currentControllerToolType = ToolType.ATTACHMENTS;
    /**
     * The row the user picked, or null. It is cleared on each setItems call and is toggled by row
     * clicks.
     */
    protected AbstractDocumentItemModel selectedItem;
    /**
     * Tab index: 0 favourites, 1 captures, 2 annotations. Any other value leaves the header texts
     * empty and does not change the filter's visibility.
     */
    private int mCurrentTab = 0;

    /**
     * Create instance of fragment
     *
     * @return CartTableFragment
     */
    public static CartTableFragment newInstance() {
        return new CartTableFragment();
    }

    public void setEpubManager(EPUBManager epubManager) {
        this.epubManager = epubManager;
    }

    public void setCurrentControllerToolType(ToolType currentControllerToolType) {
        this.currentControllerToolType = currentControllerToolType;
    }

    /**
     * Uses the filter row's visibility as the favourites-tab flag, so refreshListContent must set
     * that visibility before calling this.
     */
    private List<AbstractDocumentItemModel> filteFavoriteItems() {
        List<AbstractDocumentItemModel> retList = new ArrayList<>();
        if (getView().findViewById(R.id.drawer_carttable_favoris_filter).getVisibility() != View.VISIBLE) {
            retList.addAll(mItems);
        } else {
            // On the favourites tab only bookmarks are kept: those without a resource when the
            // page box is checked, and those with a resource when the resource box is checked. The
            // two tests exclude each other, so an item is added at most once, and an item is
            // dropped when neither box is checked.
            for (AbstractDocumentItemModel item : mItems) {
                if (item instanceof BookmarkItemModel) {
                    if (pageFilter.isChecked() && ((BookmarkItemModel) item).getRessource() == null) {
                        retList.add(item);
                    }
                    if (resourceFilter.isChecked() && ((BookmarkItemModel) item).getRessource() != null) {
                        retList.add(item);
                    }
                }
            }
        }
        return retList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_carttable_tab_content, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ListAdapter();
        emptyText = (TextView) view.findViewById(R.id.drawer_cartable_list_empty);

        // A single listener serves both checkboxes, because any change in either one means the
        // list must be filtered again.
        CheckBox.OnCheckedChangeListener listener =  new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                refreshListContent();
            }
        };
        pageFilter = (CheckBox) getView().findViewById(R.id.drawer_carttable_favoris_filter_pages);
        resourceFilter= (CheckBox) getView().findViewById(R.id.drawer_carttable_favoris_filter_resources);
        pageFilter.setOnCheckedChangeListener(listener);
        resourceFilter.setOnCheckedChangeListener(listener);

        ((ListView) view.findViewById(R.id.drawer_carttable_content_list)).setAdapter(adapter);
        ((ListView) view.findViewById(R.id.drawer_carttable_content_list)).setEmptyView(emptyText);
    }

    @Override
    public void onStart() {
        // Assigned before super.onStart() so that the base class already sees the attachment panel
        // width when it runs.
        panelWidth = (int) getResources().getDimension(R.dimen.panel_attachment_width);
        super.onStart();
        // Rebuilds the list each time the fragment starts, in case setItems ran while no view
        // existed.
        refreshListContent();
    }

    @Override
    protected void onUpdateFields() {
        super.onUpdateFields();
        // Looks up the row that matches the controller's current entity. A match needs the exact
        // same class and the same id, so models of different types that share an id are not
        // confused.
        AbstractController controller = (AbstractController) getController();
        AbstractDocumentItemModel entity = null;
        if (controller instanceof AttachmentsController) {
            entity = ((AttachmentsController) controller).getEntity();
        }
        if (controller instanceof CaptureController) {
            entity = ((CaptureController) controller).getCaptureEntity();
        }
        // Does nothing when the controller has no entity or when the view has not yet created the
        // adapter. It only sets a selection and never clears one.
        if (entity != null && adapter != null) {
            for (AbstractDocumentItemModel item : adapter.getCarttableItems()) {
                if (item.getClass().equals(entity.getClass()) &&
                        item.getId() == entity.getId()) {
                    selectedItem = item;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    protected void onClearFields() {
        super.onClearFields();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshListContent();
    }

    private void refreshListContent() {
        // Returns when there is no view yet. setItems can be called before the view exists and
        // still stores the items, and onStart or onResume later shows them.
        if (getView() == null) {
            return;
        }
        String title = "";
        String info = "";

        // The tab decides the empty text, the selection hint and whether the favourites filter row
        // is shown. This has to happen before filteFavoriteItems, which reads that visibility.
        switch (mCurrentTab) {
            case 0: {
                info = getString(R.string.panel_attachment_list_selection_indicator, getString(R.string.panel_attachment_list_selection_indicator_favorite));
                title = getString(R.string.cart_table_list_empty_favoris);
                getView().findViewById(R.id.drawer_carttable_favoris_filter).setVisibility(View.VISIBLE);
            }
            break;
            case 1: {
                info = getString(R.string.panel_attachment_list_selection_indicator, getString(R.string.panel_attachment_list_selection_indicator_capture));
                title = getString(R.string.cart_table_list_empty_captures);
                getView().findViewById(R.id.drawer_carttable_favoris_filter).setVisibility(View.GONE);
            }
            break;
            case 2: {
                info = getString(R.string.panel_attachment_list_selection_indicator, getString(R.string.panel_attachment_list_selection_indicator_annotation));
                title = getString(R.string.cart_table_list_empty_annotaions);
                getView().findViewById(R.id.drawer_carttable_favoris_filter).setVisibility(View.GONE);
            }
            break;
        }
        emptyText.setText(title);
        ((TextView) getView().findViewById(R.id.item_attachment_selection_indicator)).setText(info);
        // Hands the adapter a new filtered list and redraws. The selection is kept even when the
        // selected item has been filtered out.
        adapter.setCarttableItems(filteFavoriteItems());
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T extends PanelController> T getController() {
        // Returns whichever controller matches currentControllerToolType, so callers must set the
        // tool type before getController results matter.
        return (T) PanelControllerFactory.getInstance().get(currentControllerToolType);
    }


    public AbstractDocumentItemModel getSelectedItem() {
        return selectedItem;
    }

    /**
     * position is the tab index stored in mCurrentTab. The items are copied, so later changes to
     * the caller's list have no effect here, and any previous selection is dropped.
     */
    public void setItems(ArrayList<AbstractDocumentItemModel> items, int position) {
        mCurrentTab = position;
        mItems.clear();
        mItems.addAll(items);
        selectedItem = null;
        refreshListContent();
    }

    @Override
    protected boolean onValidate() {
        // The panel can be validated only while a row is selected.
        return selectedItem != null;
    }

    @Override
    protected void updateControllerValues() {
        super.updateControllerValues();
        AbstractController controller = (AbstractController) getController();
        // The attachments controller receives the selection even when it is null. The capture
        // controller receives it only when it is a capture, so any other selection leaves that
        // controller unchanged.
        if (controller instanceof AttachmentsController) {
            ((AttachmentsController) controller).setEntity(selectedItem);
        }
        if (controller instanceof CaptureController && selectedItem instanceof CaptureItemEntity) {
            ((CaptureController) controller).setCaptureEntity((CaptureItemEntity) selectedItem);
        }
    }

    /**
     * internal list adapter for carttable items
     */
    class ListAdapter extends BaseAdapter {

        /**
         * The adapter's own list. setCarttableItems replaces its contents and never its reference,
         * so the list returned by getCarttableItems always shows the current rows.
         */
        private List<AbstractDocumentItemModel> carttableItems = new ArrayList<>();

        public List<AbstractDocumentItemModel> getCarttableItems() {
            return carttableItems;
        }

        public void setCarttableItems(List<AbstractDocumentItemModel> carttableItems) {
            this.carttableItems.clear();
            this.carttableItems.addAll(carttableItems);
        }

        @Override
        public int getCount() {
            return carttableItems.size();
        }

        @Override
        public Object getItem(int position) {
            return carttableItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id because the items provide no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses the holder stored in the view's tag when a row is recycled, so the child
            // views are looked up only once per inflated row.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_panel_attachment, null);
                viewHolder.preview = (ImageView) view.findViewById(R.id.item_attachment_preview);
                viewHolder.title = (TextView) view.findViewById(R.id.item_attachment_title);
                viewHolder.selectionIndicator = (ImageView) view.findViewById(R.id.item_attachment_selection_indicator);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.item = carttableItems.get(position);

            /*
            CallBack du click sur un element
             */
            final ViewHolder newViewHolder = viewHolder;
            // A new listener is set on every bind, so a click always acts on the item this row
            // shows now.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the selected row again clears the selection, and clicking any other
                    // row moves the selection to it. The test compares references, while the
                    // indicator below uses equals.
                    if (selectedItem == newViewHolder.item) {
                        selectedItem = null;
                    } else {
                        selectedItem = newViewHolder.item;
                    }
                    // Revalidates the panel and redraws every row so the indicator moves. If the
                    // base class provides a button, it is then clicked programmatically.
                    validate();
                    notifyDataSetChanged();
                    if (button != null) {
                        button.performClick();
                    }
                }
            });

            // on affiche l"indicateur de selection si l"item est selectionné
            if (viewHolder.item.equals(selectedItem)) {
                viewHolder.selectionIndicator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectionIndicator.setVisibility(View.GONE);
            }

            File imgFile;
            String title;
            // selon la classe de l'item, on charge son image (cover), et on affiche un titre
            // si l'entité est un capture, on charge l'image tel quel
            if (viewHolder.item instanceof CaptureItemEntity) {
                CaptureItemEntity entity = (CaptureItemEntity) viewHolder.item;

                List<Integer> pages = new ArrayList<>(); // lista di numeri di pagina
                for (int persistentPage : entity.getPages()) { // rimetto i numeri stampati
                    pages.add(persistentPage + 1);
                }
                CharSequence pageList = TextUtils.join(", ", pages); // numeri di pagina uniti con la virgola
                title = getString(R.string.cart_table_item_title, pageList, "");
                imgFile = new File(entity.getFilePath());
                Picasso.with(getContext()).load(imgFile).into(viewHolder.preview);
            } else if (viewHolder.item instanceof PageEntity) {
                PageEntity pageItem = (PageEntity) viewHolder.item;

                List<Integer> pages = new ArrayList<>(); // lista di numeri di pagina

                // A single page gives one number, and a spread gives both, for example first 2 and
                // second 3 appear as "3, 4".
                if (pageItem.isSinglePage()) {
                    pages.add(pageItem.getFirstPage() + 1);
                } else {
                    pages.add(pageItem.getFirstPage() + 1);
                    pages.add(pageItem.getSecondPage() + 1);
                }

                CharSequence pageList = TextUtils.join(", ", pages); // numeri di pagina uniti con la virgola
                title = getString(R.string.cart_table_item_title, pageList, "");
                // The page cover is a path relative to the application's files directory.
                File appDir = new File(Application.getContext().getFilesDir(), pageItem.getCover());
                Picasso.with(getContext()).load(appDir).into(viewHolder.preview);
            } else if (viewHolder.item instanceof BookmarkItemModel) {
                BookmarkItemModel bookmark = (BookmarkItemModel) viewHolder.item;
                String pageList = String.valueOf(bookmark.getPageIndex() + 1);
                title = getString(R.string.cart_table_item_title, pageList, "");
                // Cancels any Picasso load still pending on this recycled ImageView, so an earlier
                // row's image cannot arrive after the icon or cover set below.
                Picasso.with(getContext()).cancelRequest(viewHolder.preview);
                if (bookmark.getRessource() != null) {
                    ResourcesFragment.setResourceIcon(viewHolder.preview, bookmark.getRessource(), epubManager);
                } else {
                    String coverPath = bookmark.getCover();
                    if (coverPath != null) {
                        imgFile = new File(coverPath);
                        Picasso.with(getContext()).load(imgFile).into(viewHolder.preview);
                    } else {
                        // Clears the image when a bookmark has no cover, so a recycled row does
                        // not keep the previous row's picture.
                        viewHolder.preview.setImageDrawable(null);
                    }
                }
            } else {
                imgFile = new File(viewHolder.item.getCover());
                Picasso.with(getContext()).load(imgFile).into(viewHolder.preview);
                // Other item types get no page prefix, so the row shows only the item's title.
                title = "";
            }

            String name = viewHolder.item.getTitle();
            // The row text is the page prefix followed by the item's own title.
            viewHolder.title.setText(title + name);

            return view;
        }

    }

    /**
     * Caches the row's child views, together with the model the row is currently bound to, which
     * the click listener reads.
     */
    class ViewHolder {
        ImageView preview;
        TextView title;
        ImageView selectionIndicator;
        AbstractDocumentItemModel item;
    }

}
