/*
 * Shows a book's saved items (bookmarks, captures, page annotations and recordings) in a tabbed
 * list inside a drawer. onStart reads the book uid and default tab from the arguments and starts a
 * background load that fills items; selecting a tab then filters items into filteredItems, and for
 * the bookmark tab the page/resource checkboxes narrow it further. The nested adapter copies the
 * chosen list and builds rows through bindView, configView and bindViewAction, which share a
 * ViewHolder stored as each row's tag. Row menus rename or delete an item, and a tap opens it or
 * goes to it in the reader unless an ItemClickListener takes over.
 */
package com.welvitia.reader.drawerfragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.PopupDisplayerActivity;
import com.welvitia.reader.ToolbarConsultationWrapper;
import com.welvitia.reader.annotations.PlaybackDialogFragment;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.reader.annotations.util.KeyboardUtils;
import com.welvitia.reader.drawerfragments.toc.ResourcesFragment;
import com.welvitia.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CartTableFragment extends Fragment {

    public static String ARG_EPUB_UID = "carttable_epub_uid";
    public static String ARG_DEFAULT_TAB_INDEX = "carttable_default_tab_index";
    /**
     * When true, the header shows the book cover, description and back button in place of the
     * drawer title; applied by toggleEpubInfoDisplay.
     */
    private boolean withEpubInfo = false;
    /**
     * Every item loaded for the current book, sorted by position; replaced by each load and shrunk
     * by doDelete.
     */
    protected List<AbstractDocumentItemModel> items = new ArrayList<AbstractDocumentItemModel>();
    /**
     * The subset of items for the current tab, rebuilt in place by filteResults; the same list
     * object is kept, so a reference taken before a refilter sees the new contents.
     */
    protected List<AbstractDocumentItemModel> filteredItems = new ArrayList<AbstractDocumentItemModel>();
    private CarttableAdapter adapter;
    private String epubUid;
    private EPUBInfo epubInfo;
    /**
     * Uid whose EPUBInfo is held in epubInfo; doInBackground compares against it to skip reloading
     * the same book.
     */
    private String loadedEpubUid;
    private View.OnClickListener backClickListner;
    /**
     * Manager for the loaded book, also passed to the resource icon lookup when binding bookmark
     * rows that point to a resource.
     */
    private EPUBManager epubManager;
    private TabLayout tabLayout;
    private TextView emptyText;
    private CheckBox pageFilter;
    private CheckBox resourceFilter;
    private View favorisFilter;
    private ItemClickListener itemClickListner;

    private boolean showTitleBar = true;

    /**
     * When set, a row tap goes to this listener instead of the built-in open behaviour, and the
     * drawer's toolbar buttons are not cleared afterwards.
     */
    public void setItemClickListner(ItemClickListener itemClickListner) {
        this.itemClickListner = itemClickListner;
    }

    /**
     * The listener is wired now if the view already exists; otherwise onViewCreated wires it once
     * the layout is inflated, so either call order works.
     */
    public void setBackClickListner(View.OnClickListener backClickListner) {
        this.backClickListner = backClickListner;
        if ((getView() != null) && (this.backClickListner != null)) {
            getView().findViewById(R.id.back_button).setOnClickListener(this.backClickListner);
        }
    }

    /**
     * Can be called before or after the view exists; before, only the flag is stored and
     * onViewCreated applies it.
     */
    public void setWithEpubInfo(boolean withEpubInfo) {
        this.withEpubInfo = withEpubInfo;
        toggleEpubInfoDisplay();
    }

    /**
     * Lazily created so callers such as setShowOptionMenus can reach the adapter before
     * onViewCreated runs; onViewCreated reuses the same instance.
     */
    public CarttableAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CarttableAdapter();
        }
        return adapter;
    }

    /**
     * Toggle EpubInfo display. This is done in
     * regards to withEpubInfo value.
     */
    private void toggleEpubInfoDisplay() {
        // Does nothing without a view; onViewCreated calls this again so the stored flag still
        // takes effect.
        if (getView() != null) {
            if (withEpubInfo) {
                getView().findViewById(R.id.epub_info).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.back_button).setVisibility(View.VISIBLE);

                // INVISIBLE rather than GONE keeps the title's space in the layout while the book
                // info is shown.
                getView().findViewById(R.id.drawer_title).setVisibility(View.INVISIBLE);
            } else {
                getView().findViewById(R.id.epub_info).setVisibility(View.GONE);
                getView().findViewById(R.id.back_button).setVisibility(View.GONE);

                getView().findViewById(R.id.drawer_title).setVisibility(View.VISIBLE);
            }
        }
    }

    private static EPUBInfo loadEpub(String epubUid, Context context) {
        return EPUBInfo.loadEpubInfo(epubUid, context);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View drawerView = inflater.inflate(R.layout.fragment_drawer_carttable, null);
        // Returning true consumes every touch on the drawer root so it does not fall through to
        // views behind it.
        drawerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return drawerView;
    }

    /**
     * Refilters by the selected tab's position, then, while the bookmark filter bar is visible,
     * keeps only bookmarks matching the checked boxes. The two tests exclude each other, so with
     * both boxes checked each bookmark is added once; with neither checked the result is empty.
     * For example, bookmarks A (page) and B (resource) with only the resources box checked give
     * [B]. With the bar hidden, the tab's filtered list is returned as a copy.
     */
    private List<AbstractDocumentItemModel> filteFavoriteItems() {
        List<AbstractDocumentItemModel> items = new ArrayList<AbstractDocumentItemModel>();

        filteResults(tabLayout.getSelectedTabPosition());
        if (favorisFilter.getVisibility() == View.VISIBLE) {
            for (AbstractDocumentItemModel item : filteredItems) {
                if (item instanceof BookmarkItemModel) {
                    BookmarkItemModel bookmark = (BookmarkItemModel) item;
                    if (pageFilter.isChecked()) {
                        if (bookmark.getRessource() == null) {
                            items.add(item);
                        }
                    }
                    if (resourceFilter.isChecked()) {
                        if (bookmark.getRessource() != null) {
                            items.add(item);
                        }
                    }
                }
            }
        } else {
            items.addAll(filteredItems);
        }
        return items;
    }

    @Override public void onViewCreated(final View drawerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(drawerView, savedInstanceState);

        // The title bar is shown unless showTitleBar is false.
        View title_bar = drawerView.findViewById(R.id.title_bar);
        title_bar.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);

        // emptyText must be bound before any tab selection, because filteResults writes the
        // per-tab empty message into it.
        emptyText = ((TextView) drawerView.findViewById(R.id.drawer_cartable_list_empty));
        favorisFilter = drawerView.findViewById(R.id.drawer_carttable_favoris_filter);
        adapter = getAdapter();
        toggleEpubInfoDisplay();
        if (backClickListner != null) {
            drawerView.findViewById(R.id.back_button).setOnClickListener(backClickListner);
        }
        ((ListView) drawerView.findViewById(R.id.drawer_carttable_content_list)).setAdapter(adapter);
        ((ListView) drawerView.findViewById(R.id.drawer_carttable_content_list)).setEmptyView(emptyText);

        // Either checkbox change rebuilds the bookmark list from scratch through
        // filteFavoriteItems and pushes it to the adapter.
        CheckBox.OnCheckedChangeListener filterChangeListener = new CheckBox.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                List<AbstractDocumentItemModel> items = filteFavoriteItems();

                adapter.setCarttableItems(items);
                adapter.notifyDataSetChanged();
            }
        };

        // Closing only clears the toolbar's checked buttons; see closeFragment.
        drawerView.findViewById(R.id.drawer_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        pageFilter = ((CheckBox) drawerView.findViewById(R.id.drawer_carttable_favoris_filter_pages));
        resourceFilter = ((CheckBox) drawerView.findViewById(R.id.drawer_carttable_favoris_filter_resources));

        pageFilter.setOnCheckedChangeListener(filterChangeListener);
        resourceFilter.setOnCheckedChangeListener(filterChangeListener);

        tabLayout = (TabLayout) drawerView.findViewById(R.id.drawer_carttable_tabs);

        // On a smartphone every tab after the first is removed, leaving a single tab.
        if (DisplayUtils.isSmartphone(getContext())) {
            while (tabLayout.getTabCount() > 1) {
                tabLayout.removeTabAt(1);
            }
        }

        // Tabs are recognised by their label text compared to string resources, not by index; a
        // tab whose label matches none leaves filteredItems as it was and shows that. The local
        // list starts as filteredItems, which filteResults refills in place, so captures and
        // annotations are shown without reassigning it.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Aliases filteredItems; for the captures and annotation tabs this same list,
                // refilled below, is what reaches the adapter.
                List<AbstractDocumentItemModel> items = filteredItems;

                if (getContext().getResources().getString(R.string.cart_table_tabs_favoris).equals(tab.getText())) {
                    favorisFilter.setVisibility(View.VISIBLE);
                    // Showing the filter bar before filtering makes filteFavoriteItems apply the
                    // checkbox rules.
                    filteResults(0);
                    items = filteFavoriteItems();
                } else if (getContext().getResources().getString(R.string.cart_table_tabs_captures)
                        .equals(tab.getText())) {
                    favorisFilter.setVisibility(View.GONE);
                    filteResults(1);
                } else if (getContext().getResources().getString(R.string.cart_table_tabs_annotation)
                        .equals(tab.getText())) {
                    favorisFilter.setVisibility(View.GONE);
                    filteResults(2);
                }
                adapter.setCarttableItems(items);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Same work as onTabSelected, so selecting the already current tab after a load, as
            // onPostExecute does, still fills the list.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                List<AbstractDocumentItemModel> items = filteredItems;

                if (getContext().getResources().getString(R.string.cart_table_tabs_favoris).equals(tab.getText())) {
                    favorisFilter.setVisibility(View.VISIBLE);
                    filteResults(0);
                    items = filteFavoriteItems();
                } else if (getContext().getResources().getString(R.string.cart_table_tabs_captures)
                        .equals(tab.getText())) {
                    favorisFilter.setVisibility(View.GONE);
                    filteResults(1);
                } else if (getContext().getResources().getString(R.string.cart_table_tabs_annotation)
                        .equals(tab.getText())) {
                    favorisFilter.setVisibility(View.GONE);
                    filteResults(2);
                }
                adapter.setCarttableItems(items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Clears the toolbar's checked buttons; called after a default row tap and by the close
     * button.
     */
    private void closeFragment() {
        AbstractToolbarWrapper.clearAllCheckedBtn();
    }

    /**
     * Clears filteredItems, then keeps the items whose type matches the position: 0 bookmarks, 1
     * captures, 2 page annotations and recordings, and sets the matching empty message. Any other
     * position leaves filteredItems empty and the empty text unchanged.
     */
    private void filteResults(int position) {
        filteredItems.clear();
        switch (position) {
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
            case 2:
                emptyText.setText(R.string.cart_table_list_empty_annotaions);
                for (AbstractDocumentItemModel item : items) {
                    if (item instanceof PageEntity || item instanceof RecordingItemEntity) {
                        filteredItems.add(item);
                    }
                }
                break;
        }
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reloads on every start, so returning to the drawer refreshes the list from storage.
     */
    @Override public void onStart() {
        super.onStart();
        Integer defaultTabIndex = null;
        if (getArguments() != null) {
            Bundle args = getArguments();
            epubUid = args.getString(ARG_EPUB_UID);
            // getInt yields 0 when the key is missing, so with arguments present the first tab is
            // the default; without arguments defaultTabIndex stays null and onPostExecute also
            // falls back to 0.
            defaultTabIndex = args.getInt(ARG_DEFAULT_TAB_INDEX);
        }
        // An epubUid given earlier through setEpubUid is replaced here when arguments carry one.
        doLoadItems(epubUid, defaultTabIndex);
    }

    @Override public void onSaveInstanceState(final Bundle outState) {
        // super receives a fresh Bundle when outState is null.
        Bundle bundle = outState == null ? new Bundle() : outState;
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // Moves the drawer above its siblings in the parent so it draws on top.
            getView().bringToFront();
        }
    }

    /**
     * Reloads at once only when the view exists, opening the first tab; otherwise the uid waits
     * for onStart.
     */
    public void setEpubUid(String epubUid) {
        this.epubUid = epubUid;
        if (getView() != null) {
            doLoadItems(this.epubUid, 0);
        }

    }

    /**
     * Load carttable items.
     *
     * @param epubUid The book uid
     */
    private void doLoadItems(final String epubUid, final Integer defaultTabIndex) {
        // A null or empty uid starts no load, so items and the list keep their previous contents.
        if (!TextUtils.isEmpty(epubUid)) {
            new AsyncTask<String, Integer, String>() {

                // Filled in the background and handed to items in onPostExecute; stays empty if
                // the book cannot be resolved.
                private List<AbstractDocumentItemModel> loadedItems = new ArrayList<AbstractDocumentItemModel>();

                @Override
                protected void onPreExecute() {

                    // The loading indicator is shown only when the view exists and hidden again in
                    // onPostExecute.
                    if (getView() != null) {
                        getView().findViewById(R.id.drawer_carttable_loading).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    // items is replaced even when the view is gone, so a later tab selection
                    // filters the new data.
                    items = loadedItems;
                    int defaultTab = 0;
                    if (defaultTabIndex != null) {
                        defaultTab = defaultTabIndex;
                    }
                    if (getView() != null) {
                        // The header cover and title are filled only when a book was resolved.
                        if (epubInfo != null) {

                            EPUBSelectionFragment.setEpubCover((ImageView) ButterKnife.findById(getView(), R.id.epub_cover), epubInfo);

                            ((TextView) ButterKnife.findById(getView(), R.id.epub_description)).setText(epubInfo.getTitle());

                        }
                        getView().findViewById(R.id.drawer_carttable_loading).setVisibility(View.GONE);
                        // Selecting the tab fires onTabSelected, or onTabReselected if it is
                        // already the current tab, and that listener fills the adapter. This line
                        // is what populates the list after a load. A smartphone keeps only the
                        // first tab, which then stands for a later default tab.
                        tabLayout.getTabAt(Math.min(defaultTab, tabLayout.getTabCount() - 1)).select();
                    }

                }

                @Override
                protected String doInBackground(String... params) {
                    String result = null;
                    // This runs off the main thread. The items are loaded into a separate list
                    // that onPostExecute hands over to items, and the visible rows do not change
                    // until a tab selection rebuilds them.
                    // epubInfo and epubManager are resolved once per uid. A reload with the same
                    // uid reuses the cached book.
                    if (epubInfo == null || !params[0].equals(loadedEpubUid)) {
                        epubInfo = null;
                        // When the cache has no manager for the uid, epubInfo stays null, no items
                        // are loaded and onPostExecute installs an empty list.
                        epubManager = EpubManagerCache.get(params[0]);
                        if (epubManager != null) {
                            epubInfo = epubManager.getEpub();
                            loadedEpubUid = params[0];
                        }
                    }
                    if (epubInfo != null) {
                        loadedItems = loadItems(epubInfo);
                    }
                    // Always null; onPostExecute ignores it and reads loadedItems instead.
                    return result;
                }

            }.execute(epubUid);
        }
    }

    /**
     * Loads the book info for the uid with the application context, then returns its items in
     * ascending position order.
     */
    public static List<AbstractDocumentItemModel> loadItems(String epubUid) {

        EPUBInfo epubInfo = loadEpub(epubUid, Application.getContext());
        List<AbstractDocumentItemModel> ret = loadItems(epubInfo);
        Collections.sort(ret, new Comparator<AbstractDocumentItemModel>() {
            @Override public int compare(AbstractDocumentItemModel l, AbstractDocumentItemModel r) {
                return Double.compare(l.getPosition(), r.getPosition());
            }
        });

        return ret;
    }

    /**
     * Sorts the list from loadDocumentItems in place by ascending getPosition and returns that
     * same list. Collections.sort is stable, so equal positions keep their loaded order; positions
     * 3.5, 1.0, 2.0 come out as 1.0, 2.0, 3.5.
     */
    public static List<AbstractDocumentItemModel> loadItems(EPUBInfo epubInfo) {
        List<AbstractDocumentItemModel> loadDocumentItems = epubInfo.loadDocumentItems();

        Collections.sort(loadDocumentItems, new Comparator<AbstractDocumentItemModel>() {
            @Override public int compare(AbstractDocumentItemModel l, AbstractDocumentItemModel r) {
                return Double.compare(l.getPosition(), r.getPosition());
            }
        });

        return loadDocumentItems;
    }

    /**
     * Rows for the current tab. It holds its own copy of the items, and renameItemId, the id of
     * the row in rename mode, or -1 when no row is being renamed.
     */
    public class CarttableAdapter extends BaseAdapter {

        /**
         * When false, configView hides each row's options button after it resets the row.
         */
        private boolean showOptionMenus = true;

        private List<AbstractDocumentItemModel> carttableItems = new ArrayList<AbstractDocumentItemModel>();
        private int renameItemId = -1;

        public void setShowOptionMenus(boolean showOptionMenus) {
            this.showOptionMenus = showOptionMenus;
            notifyDataSetChanged();
        }

        /**
         * Copies the given list, so later refills of filteredItems do not change the rows until
         * this is called again; callers must still call notifyDataSetChanged.
         */
        public void setCarttableItems(List<AbstractDocumentItemModel> carttableItems) {
            this.carttableItems.clear();
            this.carttableItems.addAll(carttableItems);
        }

        /**
         * How many items are in the data set represented by this Adapter.
         *
         * @return Count of items.
         */
        @Override public int getCount() {
            return carttableItems.size();
        }

        /**
         * Get the data item associated with the specified position in the data set.
         *
         * @param position Position of the item whose data we want within the adapter's
         *                 data set.
         * @return The data at the specified position.
         */
        @Override public Object getItem(int position) {
            return carttableItems.get(position);
        }

        /**
         * Build or reuse the item view
         *
         * @param position     Position of the item whose data we want within the adapter's
         *                     data set.
         * @param convertView  The old view to reuse, if possible. Note: You should check
         *                     that this view is non-null and of an appropriate type before
         *                     using. If it is not possible to convert this view to display
         *                     the correct data, this method can create a new view.
         * @param parent       The parent that this view will eventually be attached to
         * @return A View corresponding to the data at the specified position.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            // The three steps run in order: bindView makes sure the row has a ViewHolder tag,
            // configView binds the item into it, and bindViewAction installs the click handler
            // that reads the bound item.
            convertView = bindView(convertView);
            AbstractDocumentItemModel item = carttableItems.get(position);
            convertView = configView(convertView, item);
            convertView = bindViewAction(convertView);
            return convertView;
        }

        /**
         * Get the row id for the item at the specified position in the data set.
         *
         * @param position Position of the item whose data we want within the adapter's
         *                 data set.
         * @return The id of the item at the specified position.
         */
        @Override public long getItemId(int position) {
            // Row ids are list positions, so they change whenever the list is refiltered or an
            // item is deleted.
            return position;
        }

    }

    /**
     * Inflates a row only when no view is recycled and stores its ViewHolder as the tag;
     * getViewHolder depends on every row passing through here first.
     */
    public View bindView(View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_carttable, null);
            holder.preview = ButterKnife.findById(convertView, R.id.item_carttable_preview);
            holder.title = ButterKnife.findById(convertView, R.id.item_carttable_title);
            holder.titleEdit = ButterKnife.findById(convertView, R.id.item_carttable_title_edit);
            holder.optionMenus = ButterKnife.findById(convertView, R.id.item_carttable_options);
            holder.confirm = ButterKnife.findById(convertView, R.id.item_carttable_confirm);
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * A new click listener is installed on every bind, and it reads holder.item at click time, so
     * a recycled row opens the item it currently shows.
     */
    public View bindViewAction(View convertView) {
        final ViewHolder holder = getViewHolder(convertView);
        if (itemClickListner != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    itemClickListner.onItemClicked(holder.item);
                }
            });
        } else {
            convertView.setOnClickListener(new View.OnClickListener() {
                /**
                 * Called when a view has been clicked.
                 *
                 * @param v The view that was clicked.
                 */
                @Override public void onClick(View v) {
                    // The default handler needs the host activity to be an EPUBReaderActivity for
                    // pages, bookmarks and resources, since it casts getActivity to that type.
                    if (holder.item instanceof CaptureItemEntity) {
                        CaptureItemEntity capture = (CaptureItemEntity) holder.item;
                        doOpenCaptureItem(capture);
                    } else if (holder.item instanceof RecordingItemEntity) {
                        doOpenAudioItem((RecordingItemEntity) holder.item);
                    } else if (holder.item instanceof PageEntity) {
                        PageEntity page = (PageEntity) holder.item;
                        ((EPUBReaderActivity) getActivity()).gotoPage(page.getFirstPage());
                    } else if (holder.item instanceof BookmarkItemModel) {
                        BookmarkItemModel item = (BookmarkItemModel) holder.item;
                        // A bookmark without a resource points to a page index; one with a
                        // resource opens that resource instead.
                        if (item.getRessource() == null) {
                            ((EPUBReaderActivity) getActivity()).gotoPage(item.getPageIndex());
                        } else {
                            ResourcesFragment.showResource((EPUBReaderActivity) getActivity(), item.getRessource());
                        }
                    }
                    // Runs after any of the branches, including when the item type matches none.
                    closeFragment();
                }
            });
        }
        return convertView;
    }

    /**
     * Binds the item's prefix, title and preview image, wires the options menu and confirm button,
     * and resets the row out of rename mode unless it holds the item being renamed.
     */
    public View configView(View convertView, AbstractDocumentItemModel item) {
        final ViewHolder holder = getViewHolder(convertView);
        holder.item = item;
        String prefix = "";
        // Clears any image left by a recycled row before the new image loads asynchronously.
        holder.preview.setImageResource(0);
        if (holder.item instanceof CaptureItemEntity) {
            CaptureItemEntity capture = (CaptureItemEntity) holder.item;
            prefix = capture.getPrefix();
            Picasso.with(getContext()).load(new File(capture.getFilePath())).into(holder.preview);
        } else if (holder.item instanceof PageEntity) {
            PageEntity page = (PageEntity) holder.item;
            prefix = page.getPrefix();
            // Page covers are resolved against the app's files directory, while the fallback
            // branch below uses the item's cover as a path on its own.
            File cover = new File(Application.getContext().getFilesDir(), page.getCover());
            Picasso.with(getContext()).load(cover).into(holder.preview);
        } else if (holder.item instanceof BookmarkItemModel) {
            BookmarkItemModel bookMarkitem = (BookmarkItemModel) holder.item;
            prefix = bookMarkitem.getPrefix();
            if (bookMarkitem.getRessource() != null) {
                ResourcesFragment.setResourceIcon(holder.preview, bookMarkitem.getRessource(), epubManager);
            } else {
                Picasso.with(getContext()).load(R.drawable.ressource_icon_html).into(holder.preview);
            }
        } else {
            File cover = new File(holder.item.getCover());
            Picasso.with(getContext()).load(cover).into(holder.preview);
        }
        // Rename marks the row's item id in the adapter and redraws so other recycled rows leave
        // edit mode, then switches this row into editing. Delete removes the item at once.
        holder.optionMenus.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getContext(), v);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.carttable_optioins_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.cartable_options_rename:
                                adapter.renameItemId = holder.item.getId();
                                adapter.notifyDataSetChanged();
                                doRename(holder);
                                break;
                            case R.id.cartable_options_delete:
                                doDelete(holder);
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        // Confirming saves the title, then clears renameItemId so the next redraw treats every row
        // as normal.
        holder.confirm.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                doConfirmRename(holder);
                adapter.renameItemId = -1;
            }
        });
        String title = holder.item.getTitle();
        holder.titleEdit.setPrefix(prefix);
        // The prefix is shown in front of the title but, through PrefixedEditText, kept out of the
        // editable text.
        holder.title.setText(prefix + title);

        // Needed because recycled rows can still be in edit mode; only the row whose item id
        // equals renameItemId keeps its editor. With renameItemId at -1 every row is reset.
        if (holder.item.getId() != adapter.renameItemId) {
            doCancelRename(holder);
        }
        // Checked after doCancelRename, which makes the button visible, so hiding it here wins.
        if (!adapter.showOptionMenus) {
            holder.optionMenus.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Switches the row to the editor, filled with the stored title without prefix, hides the
     * options button and shows the confirm button and keyboard.
     */
    private void doRename(ViewHolder holder) {

        holder.title.setVisibility(View.GONE);
        holder.titleEdit.setText(holder.item.getTitle());
        holder.titleEdit.setVisibility(View.VISIBLE);
        holder.optionMenus.setVisibility(View.GONE);
        holder.confirm.setVisibility(View.VISIBLE);
        KeyboardUtils.showKeyboard(holder.titleEdit);
    }

    /**
     * Bookmarks are deleted through the bookmark data manager and the reader's favourite button
     * refreshed; any other item removes itself. The item then leaves items, the visible list is
     * rebuilt for the current tab and filters, and the toolbar count is refreshed for the book.
     */
    private void doDelete(ViewHolder holder) {
        if (holder.item instanceof BookmarkItemModel) {
            CoreDataManager.getInstance().getBookmarkDataManager().delete((BookmarkItemModel) holder.item);
            ((EPUBReaderActivity) getActivity()).getBookmarkController().updateFavoriteButtonState();
        } else {
            holder.item.remove();
        }

        items.remove(holder.item);
        adapter.setCarttableItems(filteFavoriteItems());
        adapter.notifyDataSetChanged();

        ToolbarConsultationWrapper.refreshCartTableItemCount(epubUid);
    }

    /**
     * Delegates sharing to the item with the fragment's context.
     */
    private void doShare(ViewHolder holder) {
        holder.item.doShare(getContext());
    }

    /**
     * The shown title is prefix plus entered text, while only the entered text is saved; with
     * prefix "P. " and text "Intro" the row reads "P. Intro" and the item stores "Intro". push()
     * then saves the change.
     */
    private void doConfirmRename(ViewHolder holder) {
        KeyboardUtils.hideKeyboard(holder.titleEdit);
        String title = holder.titleEdit.getPrefix() + holder.titleEdit.getText().toString();
        holder.title.setText(title);
        holder.item.setTitle(holder.titleEdit.getText().toString());
        holder.item.push();
        holder.titleEdit.setVisibility(View.GONE);
        holder.title.setVisibility(View.VISIBLE);

        holder.confirm.setVisibility(View.GONE);
        holder.optionMenus.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves edit mode without saving: the typed text is dropped from view and the stored title is
     * untouched.
     */
    private void doCancelRename(ViewHolder holder) {
        KeyboardUtils.hideKeyboard(holder.titleEdit);
        holder.titleEdit.setVisibility(View.GONE);
        holder.title.setVisibility(View.VISIBLE);

        holder.confirm.setVisibility(View.GONE);
        holder.optionMenus.setVisibility(View.VISIBLE);
    }

    /**
     * Assumes the view's tag was set by bindView; any other tag makes the cast fail.
     */
    public ViewHolder getViewHolder(View convertView) {
        return (ViewHolder) convertView.getTag();
    }

    /**
     * Per-row cache of child views plus the item currently bound, so click handlers and menu
     * actions act on the row's present item.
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
     * Lets the host react to a row tap in place of the built-in open behaviour.
     */
    public interface ItemClickListener {

        void onItemClicked(AbstractDocumentItemModel item);
    }

    /**
     * Starts a new reader activity on the bookmark's book, passing its page index both as the
     * start page and as the page to show, and its directory, with no transition animation.
     */
    private void doOpenBookmarkItem(BookmarkItemModel item) {

        Intent intent = new Intent(getContext(), EPUBReaderActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EPUBPagerActivity_ID", item.getEpubUid());
        intent.putExtra("EPUBPagerActivity_PAGE", item.getPageIndex());

        intent.putExtra("show_page", item.getPageIndex());
        intent.putExtra("EPUBPagerActivity_DIR", item.getDirectory());

        getContext().startActivity(intent);
    }

    /**
     * Captures open in a popup activity that displays the capture resource.
     */
    private void doOpenCaptureItem(CaptureItemEntity item) {
        PopupDisplayerActivity.setResource(item).startActivity();
    }

    /**
     * Like doOpenBookmarkItem but takes the book, directory and first page from the page
     * annotation.
     */
    private void doOpenAnnotationItem(PageEntity pageItem) {

        Intent intent = new Intent(getContext(), EPUBReaderActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EPUBPagerActivity_ID", pageItem.getBook().getEpubUid());
        intent.putExtra("EPUBPagerActivity_PAGE", pageItem.getFirstPage());

        intent.putExtra("show_page", pageItem.getFirstPage());
        intent.putExtra("EPUBPagerActivity_DIR", pageItem.getBook().getDirectory());

        getContext().startActivity(intent);
    }

    /**
     * Recordings play in a dialog shown through the activity's support fragment manager.
     */
    private void doOpenAudioItem(RecordingItemEntity item) {
        PlaybackDialogFragment.show(item.getFilePath(), getActivity().getSupportFragmentManager());
    }
}
