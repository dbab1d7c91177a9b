/*
 * Shows the saved items of a book (favourites, captures, annotations and recordings) in a side
 * panel, after the user picks a book from the book list that the base panel fragment supplies.
 * onBookClick switches to the item view and starts doLoadItems, which loads and sorts the items
 * off the main thread and then selects a tab. Each tab change runs filterResults and, on the
 * favourites tab, filterFavoriteItems over the shared items list, and copies the result into
 * CartableAdapter. The row code then binds, opens, renames or deletes each item through a
 * ViewHolder stored in the row's tag.
 */
package com.welvitia.reader.drawerfragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.components.toolbar.AbstractToolbarWrapper;
import com.welvitia.custome.widget.PrefixedEditText;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.documents.resources.ResourceItemEntity;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.PopupDisplayerActivity;
import com.welvitia.reader.ToolbarConsultationWrapper;
import com.welvitia.reader.WebActivity;
import com.welvitia.reader.annotations.PlaybackDialogFragment;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.panel.controller.ResourcesPanelController;
import com.welvitia.reader.annotations.panel.fragment.book.AbstractBookPanelFragment;
import com.welvitia.reader.annotations.panel.fragment.book.ResourcesAdapter;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.reader.annotations.util.KeyboardUtils;
import com.welvitia.reader.drawerfragments.toc.ResourcesFragment;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.functions.Action1;

/**
 * Holds two views that swap visibility: the book list (navManuelLayout) and the item list
 * (resourcesLayout). items is the full list for the chosen book, and filteredItems is the subset
 * for the current tab; both are read and written only on the main thread once loading has
 * finished.
 */
public class DesktopFragment extends AbstractBookPanelFragment {

    private EPUBManager epubManager;
    /**
     * Replaced as a whole when a load finishes, and shrunk by doDelete; filterResults rebuilds
     * filteredItems from it.
     */
    protected List<AbstractDocumentItemModel> items = new ArrayList<>();
    /**
     * The same list object is reused; filterResults clears and refills it in place, so any
     * reference taken before a call sees the new contents after it.
     */
    protected List<AbstractDocumentItemModel> filteredItems = new ArrayList<>();
    private TabLayout tabLayout;
    /**
     * Created lazily by getAdapter; configView also reads and writes its renameItemId and
     * showOptionMenus.
     */
    private CartableAdapter adapter;
    private TextView emptyText;
    private CheckBox pageFilter;
    private CheckBox resourceFilter;
    private View favorisFilter;
    private EPUBInfo epubInfo;
    /**
     * When set, a row click is handed to this listener instead of the built-in open behaviour in
     * bindViewAction.
     */
    private CartTableFragment.ItemClickListener itemClickListner;
    private boolean showTitleBar = true;
    /**
     * When non-null, onViewCreated puts it on the back button in place of the default listener set
     * in initController.
     */
    private View.OnClickListener backClickListner;
    private View resourcesLayout;
    private View navManuelLayout;

    private RecyclerView resources;
    private ResourcesAdapter resourcesAdapter;
    private LinearLayoutManager resourcesLayoutManager;
    /**
     * The book's EAN, taken in onBookClick; used to reload items, to open resource popups and to
     * refresh the toolbar count after a delete.
     */
    private String epubUid;

    public interface ItemClickListener {
        void onItemClicked(AbstractDocumentItemModel item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drawer_desktop, container, false);
    }

    @Override
    protected void initController(View view) {
        // The back button undoes what onBookClick shows: it hides the item list, shows the book
        // list again and restores the selection title and close button.
        super.initController(view);
        view.getContext();

        navManuelLayout = ButterKnife.findById(view, R.id.books);
        resourcesLayout = ButterKnife.findById(view, R.id.resources_layout);

        ButterKnife.findById(view, R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resourcesLayout.setVisibility(View.GONE);
                navManuelLayout.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.back_button).setVisibility(View.GONE);
                ((TextView)getView().findViewById(R.id.drawer_title)).setText(R.string.drawer_desktop_select_manuel_title);
                getView().findViewById(R.id.drawer_close).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onBookClick(EPUBManager epubManager) {
        resourcesLayout.setVisibility(View.VISIBLE);
        navManuelLayout.setVisibility(View.GONE);
        getView().findViewById(R.id.back_button).setVisibility(View.VISIBLE);
        ((TextView)getView().findViewById(R.id.drawer_title)).setText(R.string.cart_table_title);
        getView().findViewById(R.id.drawer_close).setVisibility(View.GONE);
        this.epubInfo = epubManager.getEpub();
        epubUid = epubInfo.getEAN();
        // doLoadItems returns at once if the EAN is null or empty, which leaves the list showing
        // whatever was loaded before.
        doLoadItems(epubUid,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Wires the list, the filters and the tabs. Every handler here rebuilds the adapter
        // contents from items, so the shown list changes only through these handlers or a delete.
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.title_bar).setVisibility(showTitleBar ? View.VISIBLE : View.GONE);
        emptyText = (TextView) view.findViewById(R.id.drawer_cartable_list_empty);
        favorisFilter = view.findViewById(R.id.drawer_carttable_favoris_filter);
        adapter = getAdapter();

        if (backClickListner != null) {
            view.findViewById(R.id.back_button).setOnClickListener(backClickListner);
        }

        ((ListView) view.findViewById(R.id.drawer_carttable_content_list)).setAdapter(adapter);
        ((ListView) view.findViewById(R.id.drawer_carttable_content_list)).setEmptyView(emptyText);

        // Refilters whenever the resource checkbox changes. filterFavoriteItems recomputes from
        // the selected tab, so toggling it on another tab gives that tab's full list.
        CheckBox.OnCheckedChangeListener listener = new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                List<AbstractDocumentItemModel> items = filterFavoriteItems();
                adapter.setCarttableItems(items);
                adapter.notifyDataSetChanged();
            }
        };

        view.findViewById(R.id.drawer_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });

        pageFilter = (CheckBox) view.findViewById(R.id.drawer_carttable_favoris_filter_pages);
        resourceFilter = (CheckBox) view.findViewById(R.id.drawer_carttable_favoris_filter_resources);
        // The page checkbox is forced off and disabled here, so on the favourites tab only
        // bookmarks that have a resource can pass filterFavoriteItems, and only while the resource
        // checkbox is checked.
        pageFilter.setChecked(false);
        pageFilter.setEnabled(false);
        resourceFilter.setOnCheckedChangeListener(listener);

        // tab indexes: 0 = favorites, 1 = captures, 2 = annotations and recordings
        tabLayout = (TabLayout) view.findViewById(R.id.drawer_carttable_tabs);
        // Tabs are matched by their displayed text against string resources, not by position, so a
        // tab whose text matches none of the three leaves the list as it was last filtered.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // items starts as a reference to filteredItems, so for the captures and
                // annotations tabs it already holds filterResults' new output without being
                // reassigned.
                List<AbstractDocumentItemModel> items = filteredItems;
                if (getContext().getResources().getString(R.string.cart_table_tabs_favoris).equals(tab.getText())) {
                    favorisFilter.setVisibility(View.VISIBLE);
                    // This call is repeated inside filterFavoriteItems with the selected tab
                    // position; for the favourites tab both calls yield the same bookmark subset.
                    filterResults(0);
                    items = filterFavoriteItems();
                } else if (getContext().getResources().getString(R.string.cart_table_tabs_captures).equals(tab.getText())) {
                    favorisFilter.setVisibility(View.GONE);
                    filterResults(1);
                } else if (getContext().getResources().getString(R.string.cart_table_tabs_annotation).equals(tab.getText())) {
                    favorisFilter.setVisibility(View.GONE);
                    filterResults(2);
                }

                // setCarttableItems only copies the list; notifyDataSetChanged is what makes the
                // ListView redraw.
                adapter.setCarttableItems(items);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Handles reselection exactly as onTabSelected does, so that selecting the tab
                // that is already current, as doLoadItems does after a load, still rebuilds the
                // list.
                List<AbstractDocumentItemModel> items = filteredItems;
                if (getContext().getResources().getString(R.string.cart_table_tabs_favoris).equals(tab.getText())) {
                    favorisFilter.setVisibility(View.VISIBLE);
                    filterResults(0);
                    items = filterFavoriteItems();
                } else if (getContext().getResources().getString(R.string.cart_table_tabs_captures).equals(tab.getText())) {
                    favorisFilter.setVisibility(View.GONE);
                    filterResults(1);
                } else if (getContext().getResources().getString(R.string.cart_table_tabs_annotation).equals(tab.getText())) {
                    favorisFilter.setVisibility(View.GONE);
                    filterResults(2);
                }

                adapter.setCarttableItems(items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Puts an empty Bundle in place of a null one before handing it to the superclass.
        if (outState == null) {
            outState = new Bundle();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Raises the panel's view above its siblings in the parent each time the fragment resumes.
        if (getView() != null)
            getView().bringToFront();

    }

    private void closeFragment() {
        // Closing works by clearing the checked state of all toolbar buttons through the toolbar
        // wrapper rather than by removing this fragment here.
        AbstractToolbarWrapper.clearAllCheckedBtn();
    }

    /**
     * Loads the book's items in the background, then stores them in items and selects tabIndex, or
     * tab 0 when it is null; the tab handlers then refilter and fill the adapter.
     */
    private void doLoadItems(final String epubUid, final Integer tabIndex) {
        if (TextUtils.isEmpty(epubUid)) {
            return;
        }

        new AsyncTask<String, Integer, String>() {
            private List<AbstractDocumentItemModel> loaded = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                // Every view access is guarded, since the view may be gone by the time the task
                // runs or finishes.
                if (getView() != null)
                    getView().findViewById(R.id.drawer_carttable_loading).setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                // Example: doLoadItems(uid, null) gives index 0 and selects the favourites tab;
                // doLoadItems(uid, 2) selects the annotations tab.
                int index = (tabIndex == null) ? 0 : tabIndex;
                // Assigned even when the view is gone, so a later tab change still sees the newest
                // items.
                items = loaded;
                if (getView() != null) {
                    if (epubInfo != null) {
                        EPUBSelectionFragment.setEpubCover(ButterKnife.<ImageView>findById(getView(), R.id.epub_cover), epubInfo);
                        ((TextView)ButterKnife.findById(getView(), R.id.epub_description)).setText(epubInfo.getTitle());
                    }
                    getView().findViewById(R.id.drawer_carttable_loading).setVisibility(View.GONE);
                    // Selecting the tab reaches onTabSelected, or onTabReselected when that tab is
                    // already current, which filters the new items and fills the adapter.
                    tabLayout.getTabAt(index).select();
                }
            }

            @Override
            protected String doInBackground(String... args) {
                // The loaded list replaces items in onPostExecute, on the main thread. It is
                // only read back through the tab selection done there.

                if (epubInfo == null) {
                    // This lookup by EAN runs only when no EPUBInfo is held yet; if the cache has
                    // no manager, nothing is loaded and items becomes an empty list.
                    epubManager = EpubManagerCache.get(args[0]);
                    if (epubManager != null) {
                        epubInfo = epubManager.getEpub();
                    }
                }

                if (epubInfo != null)
                    loaded = loadItems(epubInfo);

                return null;
            }
        }.execute(epubUid);
    }

    /**
     * Sorts in place by ascending position using Double.compare. Example: positions 3.5, 1.0, 2.0
     * come out as 1.0, 2.0, 3.5. Items with equal positions keep their loaded order, because
     * Collections.sort is stable.
     */
    public static List<AbstractDocumentItemModel> loadItems(EPUBInfo epubInfo) {
        List<AbstractDocumentItemModel> items = epubInfo.loadDocumentItems();

        Collections.sort(items, new Comparator<AbstractDocumentItemModel>() {
            @Override
            public int compare(AbstractDocumentItemModel o1, AbstractDocumentItemModel o2) {
                return Double.compare(o1.getPosition(), o2.getPosition());
            }
        });

        return items;
    }


    /**
     * Creates the adapter on first call and returns the same instance afterwards, so onViewCreated
     * and the row code share one adapter.
     */
    public CartableAdapter getAdapter() {
        if (null == adapter) {
            adapter = new CartableAdapter();
        }
        return adapter;
    }

    /**
     * Backs the item ListView. Rows are built in three steps: bindView inflates a row or reuses
     * it, configView fills it for the item, and bindViewAction attaches its click handler.
     */
    public class CartableAdapter extends BaseAdapter {

        private boolean showOptionMenus = true;
        private List<AbstractDocumentItemModel> carttableItems = new ArrayList<>();
        /**
         * Id of the one row in rename mode, or -1 for none; configView resets the editing controls
         * on every other row.
         */
        private int renameItemId = -1;

        public void setShowOptionMenus(boolean showOptionMenus) {
            this.showOptionMenus = showOptionMenus;
            notifyDataSetChanged();
        }

        /**
         * Copies the given items into this adapter's own list, so later in-place changes to
         * filteredItems do not reach the adapter until this is called again. Callers must follow
         * it with notifyDataSetChanged.
         */
        public void setCarttableItems(List<AbstractDocumentItemModel> items) {
            carttableItems.clear();
            carttableItems.addAll(items);
        }

        @Override
        public int getCount() {
            return carttableItems.size();
        }

        @Override
        public Object getItem(int position) {
            return (null == carttableItems) ? null : carttableItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they change whenever the list is refiltered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = bindView(convertView);
            AbstractDocumentItemModel tmpItem = carttableItems.get(position);
            convertView = configView(convertView, tmpItem);
            return bindViewAction(convertView);
        }
    }

    /**
     * Has the same fields and row building as CartableAdapter, except that getItem has no null
     * check.
     */
    public class CarttableAdapter extends BaseAdapter {

        private boolean showOptionMenus = true;
        private List<AbstractDocumentItemModel> carttableItems = new ArrayList<>();
        private int renameItemId = -1;

        public void setShowOptionMenus(boolean showOptionMenus) {
            this.showOptionMenus = showOptionMenus;
            notifyDataSetChanged();
        }

        public void setCarttableItems(List<AbstractDocumentItemModel> items) {
            carttableItems.clear();
            carttableItems.addAll(items);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = bindView(convertView);
            AbstractDocumentItemModel tmpItem = carttableItems.get(position);
            convertView = configView(convertView, tmpItem);
            return bindViewAction(convertView);
        }
    }

    /**
     * Recomputes filteredItems for the selected tab, then, when the favourites filter bar is
     * visible, keeps only bookmarks that match the checkboxes. The two checks are mutually
     * exclusive (no resource against resource), so a bookmark is added at most once. Example:
     * three bookmarks, one with a resource, and only the resource box checked gives one item; with
     * neither box checked it gives an empty list. When the bar is hidden, the whole tab subset is
     * returned.
     */
    private List<AbstractDocumentItemModel> filterFavoriteItems() {
        List<AbstractDocumentItemModel> items = new ArrayList<>();
        final int selectedIndex = tabLayout.getSelectedTabPosition();
        filterResults(selectedIndex);
        if (favorisFilter.getVisibility() == View.VISIBLE) {
            for (AbstractDocumentItemModel item : filteredItems) {
                if (item instanceof BookmarkItemModel) {
                    final BookmarkItemModel bookmarkItem = (BookmarkItemModel) item;
                    if (pageFilter.isChecked() && bookmarkItem.getRessource() == null) {
                        items.add(item);
                    }

                    if (resourceFilter.isChecked() && bookmarkItem.getRessource() != null) {
                        items.add(item);
                    }
                }
            }
        } else {
            items.addAll(filteredItems);
        }
        return items;
    }

    /**
     * Rebuilds filteredItems from items for a tab index and sets the matching empty-list text. Any
     * index other than 0, 1 or 2 (such as -1 when no tab is selected) leaves filteredItems empty
     * and the empty text unchanged.
     */
    private void filterResults(final int tableIndex) {
        filteredItems.clear();
        switch (tableIndex) {
            case 2:
                emptyText.setText(R.string.cart_table_list_empty_annotaions);
                for (AbstractDocumentItemModel item : items) {
                    if (item instanceof PageEntity || item instanceof RecordingItemEntity) {
                        filteredItems.add(item);
                    }
                }
                break;
            case 0:
                emptyText.setText(R.string.cart_table_list_empty_favoris);
                for (AbstractDocumentItemModel item : items) {
                    if (item instanceof BookmarkItemModel) {
                        filteredItems.add(item);
                    }
                }
                break;
            case 1:
                emptyText.setText(R.string.cart_table_list_empty_captures);
                for (AbstractDocumentItemModel item : items) {
                    if (item instanceof CaptureItemEntity) {
                        filteredItems.add(item);
                    }
                }
                break;
        }
    }

    /**
     * Cached in each row's tag. item is set by configView and read by the click, rename and delete
     * handlers, so they act on whichever item the row currently shows.
     */
    public static class ViewHolder {

        private AbstractDocumentItemModel item;
        private ImageView preview;
        private TextView title;
        private PrefixedEditText titleEdit;
        private ImageButton optionMenus;
        private ImageButton confirm;

        public AbstractDocumentItemModel getItem() {
            return item;
        }

        public ImageView getPreview() {
            return preview;
        }

        public TextView getTitle() {
            return title;
        }

        public PrefixedEditText getTitleEdit() {
            return titleEdit;
        }

        public ImageButton getOptionMenus() {
            return optionMenus;
        }

        public ImageButton getConfirm() {
            return confirm;
        }
    }

    /**
     * Inflates and caches the child views only for a new row; a recycled row keeps the ViewHolder
     * already in its tag, which getViewHolder relies on.
     */
    public View bindView(View view) {
        if (null == view) {
            ViewHolder viewHolder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_carttable, null);
            viewHolder.preview = (ImageView) view.findViewById(R.id.item_carttable_preview);
            viewHolder.title = (TextView) view.findViewById(R.id.item_carttable_title);
            viewHolder.titleEdit = (PrefixedEditText) view.findViewById(R.id.item_carttable_title_edit);
            viewHolder.optionMenus = (ImageButton) view.findViewById(R.id.item_carttable_options);
            viewHolder.confirm = (ImageButton) view.findViewById(R.id.item_carttable_confirm);
            view.setTag(viewHolder);
        }
        return view;
    }

    /**
     * The listener reads viewHolder.item when clicked, not when attached, so a recycled row opens
     * its current item. Page targets need the host activity to be an EPUBReaderActivity and
     * resource bookmarks need a WebActivity; otherwise the cast throws ClassCastException.
     */
    public View bindViewAction(final View view) {
        final ViewHolder viewHolder = getViewHolder(view);

        if (itemClickListner != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    itemClickListner.onItemClicked(viewHolder.item);
                }
            });
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewHolder.item instanceof CaptureItemEntity) {
                        final CaptureItemEntity captureItemEntity = (CaptureItemEntity) viewHolder.item;
                        doOpenCaptureItem(captureItemEntity);
                    } else if (viewHolder.item instanceof PageEntity) {
                        final PageEntity annotationItemEntity = (PageEntity) viewHolder.item;
                        ((EPUBReaderActivity) getActivity()).gotoPage(annotationItemEntity.getFirstPage());
                    } else if (viewHolder.item instanceof BookmarkItemModel) {
                        final BookmarkItemModel bookmarkItem = (BookmarkItemModel) viewHolder.item;
                        if (bookmarkItem.getRessource() == null) {
                            ((EPUBReaderActivity) getActivity()).gotoPage(bookmarkItem.getPageIndex());
                        } else {
                            ((WebActivity) getActivity()).showPopup(bookmarkItem.getRessource(), epubUid);
                        }
                    }
                    // Runs after any click, including one on an item type that matches no branch.
                    closeFragment();
                }
            });
        }
        return view;
    }

    public ViewHolder getViewHolder(View view) {
        return (ViewHolder) view.getTag();
    }

    /**
     * Fills the row's preview and title from the item type: page annotations load their cover
     * relative to the app's files directory, captures from their own file path, bookmarks from
     * their resource icon or cover, and other items from their cover path.
     */
    public View configView(View view, AbstractDocumentItemModel tmpItem) {
        final ViewHolder viewHolder = getViewHolder(view);
        viewHolder.item = tmpItem;

        String prefix = "";
        if (viewHolder.item instanceof PageEntity) {
            final PageEntity annotationItemEntity = (PageEntity) viewHolder.item;
            final File imageFile = new File(Application.getContext().getFilesDir(), annotationItemEntity.getCover());
            prefix = annotationItemEntity.getPrefix();
            Picasso.with(getContext()).load(imageFile)
                    .into(viewHolder.preview);
        } else if (viewHolder.item instanceof CaptureItemEntity) {
            final CaptureItemEntity capture = (CaptureItemEntity) viewHolder.item;
            prefix = capture.getPrefix();
            Picasso.with(getContext()).load(new File(capture.getFilePath()))
                    .into(viewHolder.preview);
        } else if (viewHolder.item instanceof BookmarkItemModel) {
            final BookmarkItemModel bookmarkItem = (BookmarkItemModel) viewHolder.item;
            prefix = bookmarkItem.getPrefix();

            // Cancels any pending Picasso load on this recycled ImageView, so an earlier request
            // cannot overwrite the resource icon or the cleared image set below.
            Picasso.with(getContext()).cancelRequest(viewHolder.preview);
            if (bookmarkItem.getRessource() != null) {
                ResourcesFragment.setResourceIcon(viewHolder.preview, bookmarkItem.getRessource(), epubManager);
            } else {
                String cover = bookmarkItem.getCover();
                if (cover != null) {
                    final File img = new File(cover);
                    Picasso.with(getContext()).load(img).into(viewHolder.preview);
                } else {
                    viewHolder.preview.setImageDrawable(null);
                }
            }
        } else {
            File imageFile = new File(viewHolder.item.getCover());
            Picasso.with(getContext()).load(imageFile)
                    .into(viewHolder.preview);
        }

        // Rename sets renameItemId and redraws first, so every other row's editing controls are
        // reset before this row switches into edit mode.
        viewHolder.optionMenus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(DesktopFragment.this.getContext(), view);
                popupMenu.getMenuInflater().inflate(R.menu.carttable_optioins_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.cartable_options_delete:
                                doDelete(viewHolder);
                                break;
                            case R.id.cartable_options_rename:
                                adapter.renameItemId = viewHolder.item.getId();
                                adapter.notifyDataSetChanged();
                                doRename(viewHolder);
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        viewHolder.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doConfirmRename(viewHolder);
                // Set back to -1 after the rename is confirmed, so the next redraw does not keep
                // this row in edit mode.
                adapter.renameItemId = -1;
            }
        });

        String title = viewHolder.item.getTitle();

        viewHolder.titleEdit.setPrefix(prefix);
        viewHolder.title.setText(prefix + title);

        // Resets the editing controls on recycled rows that were last showing the item being
        // renamed.
        if (viewHolder.item.getId() != adapter.renameItemId) {
            doCancelRename(viewHolder);
        }

        // Checked after doCancelRename, which makes the menu button visible, so that a false flag
        // still hides it.
        if (!adapter.showOptionMenus) {
            viewHolder.optionMenus.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Swaps the title for the edit field, which holds the bare title without prefix, and puts the
     * confirm button in place of the menu button.
     */
    private void doRename(ViewHolder viewHolder) {
        viewHolder.title.setVisibility(View.GONE);
        viewHolder.titleEdit.setText(viewHolder.item.getTitle());
        viewHolder.titleEdit.setVisibility(View.VISIBLE);
        viewHolder.optionMenus.setVisibility(View.GONE);
        viewHolder.confirm.setVisibility(View.VISIBLE);
        KeyboardUtils.showKeyboard(viewHolder.titleEdit);
    }

    /**
     * Bookmarks are deleted through the bookmark data manager and the reader's favourite button is
     * refreshed; other items remove themselves. The list is then refiltered for the current tab
     * and the toolbar count is refreshed.
     */
    private void doDelete(ViewHolder viewHolder) {
        if (viewHolder.item instanceof BookmarkItemModel) {
            CoreDataManager.getInstance().getBookmarkDataManager().delete((BookmarkItemModel) viewHolder.item);
            ((EPUBReaderActivity) getActivity()).getBookmarkController().updateFavoriteButtonState();
        } else {
            viewHolder.item.remove();
        }

        items.remove(viewHolder.item);
        adapter.setCarttableItems(filterFavoriteItems());
        adapter.notifyDataSetChanged();
        ToolbarConsultationWrapper.refreshCartTableItemCount(epubUid);
    }

    private void doShare(final ViewHolder viewHolder) {
        viewHolder.item.getId();
    }

    /**
     * The row shows prefix plus the new text, but only the text without prefix is stored as the
     * item's title before push() is called on it.
     */
    private void doConfirmRename(final ViewHolder viewHolder) {
        KeyboardUtils.hideKeyboard(viewHolder.titleEdit);
        String title = viewHolder.titleEdit.getPrefix() + viewHolder.titleEdit.getText().toString();

        viewHolder.title.setText(title);

        viewHolder.item.setTitle(viewHolder.titleEdit.getText().toString());
        viewHolder.item.push();
        viewHolder.titleEdit.setVisibility(View.GONE);
        viewHolder.title.setVisibility(View.VISIBLE);
        viewHolder.confirm.setVisibility(View.GONE);
        viewHolder.optionMenus.setVisibility(View.VISIBLE);
    }

    private void doCancelRename(ViewHolder viewHolder) {
        KeyboardUtils.hideKeyboard(viewHolder.titleEdit);
        viewHolder.titleEdit.setVisibility(View.GONE);
        viewHolder.title.setVisibility(View.VISIBLE);
        viewHolder.confirm.setVisibility(View.GONE);
        viewHolder.optionMenus.setVisibility(View.VISIBLE);
    }


    /**
     * Opens the reader at the bookmark's page; the page index goes under two extra keys, along
     * with the book id and directory.
     */
    private void doOpenBookmarkItem(BookmarkItemModel bookmarkItem) {
        Intent intent = new Intent(getContext(), EPUBReaderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EPUBPagerActivity_ID", bookmarkItem.getEpubUid());
        intent.putExtra("EPUBPagerActivity_PAGE", bookmarkItem.getPageIndex());
        intent.putExtra("show_page", bookmarkItem.getPageIndex());
        intent.putExtra("EPUBPagerActivity_DIR", bookmarkItem.getDirectory());
        getContext().startActivity(intent);
    }

    private void doOpenCaptureItem(CaptureItemEntity captureItem) {
        PopupDisplayerActivity.setResource(captureItem).startActivity();
    }

    /**
     * Does the same as doOpenBookmarkItem for a page annotation, using its first page and its
     * book's id and directory.
     */
    private void doOpenAnnotationItem(PageEntity annotationItem) {
        Intent intent = new Intent(getContext(), EPUBReaderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EPUBPagerActivity_ID", annotationItem.getBook().getEpubUid());
        intent.putExtra("EPUBPagerActivity_PAGE", annotationItem.getFirstPage());
        intent.putExtra("show_page", annotationItem.getFirstPage());
        intent.putExtra("EPUBPagerActivity_DIR", annotationItem.getBook().getDirectory());
        getContext().startActivity(intent);
    }

    private void doOpenAudioItem(RecordingItemEntity audioItem) {
        PlaybackDialogFragment.show(audioItem.getFilePath(), getActivity().getSupportFragmentManager());
    }

    /**
     * Valid only when the base checks pass and either no resource adapter is attached or a
     * resource row is checked.
     */
    @Override
    protected boolean onValidate() {
        if (super.onValidate()) {
            ResourcesAdapter resourcesAdapter = this.resourcesAdapter;
            if (resourcesAdapter == null || resourcesAdapter.getCheckedPosition() != -1) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onClearFields() {
        super.onClearFields();
        if (resources != null) {
            resources.setAdapter(null);
        }
        resourcesAdapter = null;
        // Also hides the item list; the book list's visibility is left as it was.
        resourcesLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onUpdateFields() {
        // Restores the selection from the controller's entity: checks and scrolls to the book with
        // the entity's EAN, then, once the EPUB manager arrives, opens that book and checks the
        // matching resource row if one is found.
        super.onUpdateFields();
        final ResourceItemEntity entity = getController().getEntity();
        if (entity != null) {
            int bookPosition = bookAdapter.findByEAN(entity.getEpubEan());
            if (bookPosition != -1) {
                bookAdapter.setCheckedPosition(bookPosition);
                bookLayoutManager.scrollToPosition(bookPosition);
                EpubManagerCache.observable(bookAdapter.getItem(bookPosition)).subscribe(new Action1<EPUBManager>() {
                    @Override
                    public void call(EPUBManager epubManager) {
                        // Runs before the resource lookup and returns early when no resource
                        // adapter is attached.
                        onBookClick(epubManager);
                        if (resourcesAdapter == null) {
                            return;
                        }
                        int resourcePosition = resourcesAdapter.findByEntity(entity);
                        if (resourcePosition != -1) {
                            resourcesAdapter.setCheckedPosition(resourcePosition);
                            resources.scrollToPosition(resourcePosition);
                        }
                    }
                });
            }
        }
    }

    /**
     * Both resourcesAdapter and resourcesLayoutManager must be non-null before this is called.
     */
    private void navigateTo(int position) {
        resourcesAdapter.setCheckedPosition(position);
        resourcesLayoutManager.scrollToPosition(position);
    }

    /**
     * Copies the checked resource, if any, into the controller; with nothing checked the
     * controller's entity is left unchanged.
     */
    @Override
    protected void updateControllerValues() {
        super.updateControllerValues();
        ResourcesAdapter resourcesAdapter = this.resourcesAdapter;
        if (resourcesAdapter != null) {
            int checkedPosition = resourcesAdapter.getCheckedPosition();
            if (checkedPosition != -1) {
                ResourceItemEntity item = this.resourcesAdapter.getItem(checkedPosition);
                getController().setEntity(item);
            }
        }
    }

    @Override
    protected ResourcesPanelController getController() {
        // The cast requires the factory to register a ResourcesPanelController for
        // ToolType.RESOURCES.
        return (ResourcesPanelController) PanelControllerFactory.getInstance().get(ToolType.RESOURCES);
    }

    @Override
    protected void onEditClick() {
        super.onEditClick();
        // Writes the controller's current entity back unchanged and redraws the resource list.
        ResourceItemEntity entity = getController().getEntity();
        getController().setEntity(entity);
        if (resourcesAdapter != null) {
            resourcesAdapter.notifyDataSetChanged();
        }
    }
}
