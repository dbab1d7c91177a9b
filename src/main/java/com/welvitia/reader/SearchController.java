/*
 * Drives an in-book search panel: text typed into the search field starts a query once it reaches
 * four characters, and the matches are listed in a ListView through the inner adapter. A query
 * first looks for resources whose title contains the term. When none match and the call runs on
 * the main thread, it switches itself to a full-text page search, and a "more" row after resource
 * hits lets the user switch by hand. Each query callable runs once synchronously to set the
 * empty-list message, then again inside an AsyncTask on a shared static pool, whose results are
 * appended to the shared list, sorted by page and shown. The textSearch flag, the results list and
 * the current task are shared by the controller, adapter and task, and every new search first
 * cancels the previous one.
 */
package com.welvitia.reader;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.db.DatabaseHelper;
import com.welvitia.db.dao.FTSPageContentDao;
import com.welvitia.db.entities.FTSPageContentEntity;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.resources.ResourceItemEntity;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.util.KeyboardUtils;
import com.welvitia.reader.drawerfragments.toc.ResourcesFragment;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SearchController implements View.OnClickListener {

    public static final int TEXT_MARGIN = 30;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Keeps between 2 and 4 core threads: with 8 CPUs min(7, 4) = 4 and max(2, 4) = 4, while with
     * 2 CPUs min(1, 4) = 1 is raised to 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * A ThreadPoolExecutor adds threads beyond the core size only when its queue refuses a task,
     * and the unbounded queue below never does, so at most CORE_POOL_SIZE threads run.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 30;
    /**
     * Names pool threads "SearchAsyncTask #1", "#2" and so on, with an atomic counter so
     * concurrent thread creation never reuses a number.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "SearchAsyncTask #" + mCount.getAndIncrement());
        }
    };
    /**
     * Static, so it is shared by every controller, and cancelAllSearchTasks empties it for all of
     * them; it must be declared before the static block that builds the pool from it.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<>();

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    public static final Executor CUSTOM_THREAD_POOL_EXECUTOR;

    private EPUBManager manager;
    private AppCompatActivity mActivity;
    private View container;
    private EditText searchField;
    private ListView list;
    /**
     * The same list instance is handed to the adapter, so clearing or filling it here changes what
     * the list shows after notifyDataSetChanged.
     */
    private List<EPUBPageSearch> results;
    private SearchAdapter adapter;
    private ToolbarConsultationWrapper toolbarConsultationWrapper;
    private boolean visible;
    private SearchInDBTask searchTask;
    private String searchTerm;
    /**
     * False means titles of resources are searched; true means page text is searched, and the
     * adapter then drops the "more" row.
     */
    private boolean textSearch;

    private int pageSearched = 0;

    public SearchController(AppCompatActivity activity, EPUBManager manager, ToolbarConsultationWrapper
            toolbarConsultationWrapper) {
        mActivity = activity;
        this.toolbarConsultationWrapper = toolbarConsultationWrapper;
        this.manager = manager;

        container = mActivity.findViewById(R.id.search_view);
        container.clearFocus();

        searchField = (EditText) container.findViewById(R.id.tb_search_edit);
        // Every edit resets the mode to resource search before querying, so a new term always
        // starts with titles.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                textSearch = false;
                search(searchField.getText().toString());
            }
        });

        // The search key only hides the keyboard and is consumed; the query has already run from
        // the text watcher.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideKeyboard(textView);
                    return true;
                }
                return false;
            }
        });

        container.findViewById(R.id.tb_search_close).setOnClickListener(this);

        list = (ListView) container.findViewById(R.id.search_result_list);
        list.setEmptyView(container.findViewById(R.id.empty_text));

        // Returning false lets the list still scroll and take clicks after the keyboard is hidden.
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                return false;
            }
        });

        results = new ArrayList<>();

        adapter = new SearchAdapter(activity, this.manager, results);
        list.setAdapter(adapter);

        container.setVisibility(View.GONE);
        visible = false;
    }

    /**
     * Managers are treated as the same book when their names match ignoring case; only a different
     * book replaces the manager here and the adapter's separate copy.
     */
    public void setCurrentEpubManager(EPUBManager epubManager) {
        String currentEAN = manager.getEpub().getName();
        String currentArgublanisEAN = epubManager.getEpub().getName();

        if (!currentEAN.equalsIgnoreCase(currentArgublanisEAN)) {
            manager = epubManager;
            adapter.manager = epubManager;
        }
    }

    private Callable<List<EPUBPageSearch>> searchResources(final String EAN, final String
            searchTerm) {
        return new Callable<List<EPUBPageSearch>>() {
            @Override
            public List<EPUBPageSearch> call() throws Exception {
                List<EPUBPageSearch> results = new ArrayList<>();
                Gson gson = new Gson();
                RuntimeExceptionDao daoRst = CoreDataManager.getInstance()
                        .getResourceDataManager().getDao();

                try {
                    // The term goes inside a SQL LIKE pattern, so any % or _ it contains acts as a
                    // wildcard.
                    List<ResourceItemEntity> entities = daoRst.queryBuilder().where()
                            .eq("epubUid", EAN)
                            .and()
                            .like("title","%" + searchTerm + "%")
                            .query();
                    for (ResourceItemEntity ri : entities) {
                        String json = ri.getResourceJson();
                        // Rows without stored JSON are skipped; the others are parsed and their
                        // page is resolved against the current manager.
                        if (json != null) {
                            EPUBRessource res = gson.fromJson(json, EPUBRessource.class);
                            EPUBPageSearch eps = new EPUBPageSearch();
                            eps.page = res.getPage(manager);
                            eps.resource = res;
                            results.add(eps);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // no matching resource: fall back to a full-text search in the pages
                if (results.size() <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
                    textSearch = true;
                    search(searchTerm);
                }

                return results;
            }
        };
    }

    private Callable<List<EPUBPageSearch>> searchPages(final String EAN, final String searchTerm) {
        return new Callable<List<EPUBPageSearch>>() {
            @Override
            public List<EPUBPageSearch> call() throws Exception {
                // Stays null when the DAO throws, so callers get null instead of an empty list.
                List<EPUBPageSearch> results = null;
                DatabaseHelper.OrmHelper helper = HelperFactory.getHelper();
                // Locks on the helper class so page searches from several pool threads never use
                // the full-text DAO at once.
                synchronized (DatabaseHelper.OrmHelper.class) {
                    try {
                        FTSPageContentDao fsdao = new FTSPageContentDao(helper.getConnectionSource(),
                                FTSPageContentEntity.class);
                        results = fsdao.search(EAN, searchTerm);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                return results;
            }
        };

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tb_search_close)
            ToolbarConsultationWrapper.clearAllCheckedBtn();
    }

    /**
     * Calling it again while shown does nothing; otherwise it focuses the field and forces the
     * soft keyboard open.
     */
    public void show() {
        if (visible)
            return;
        container.setVisibility(View.VISIBLE);
        searchField.requestFocus();
        searchField.setFocusableInTouchMode(true);
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchField, InputMethodManager.SHOW_FORCED);

        visible = true;
    }

    /**
     * Cancels the running task with interruption and drops every queued task in the shared pool,
     * whichever controller queued it.
     */
    public void cancelAllSearchTasks() {
        if (searchTask != null && !searchTask.isCancelled())
            searchTask.cancel(true);
        sPoolWorkQueue.clear();
        pageSearched = 0;
    }

    /**
     * Runs on the UI thread from the text watcher, the "more" row and the resource fallback, so it
     * touches views directly.
     */
    private void search(String searchTerm) {
        cancelAllSearchTasks();
        // Short terms still cancel earlier work, so typing "abcd" then deleting to "abc" leaves no
        // stale query running, but nothing new starts.
        if (searchTerm.length() < 4)
            return;
        Callable<List<EPUBPageSearch>> search;

        container.findViewById(R.id.search_icon).setVisibility(View.GONE);
        container.findViewById(R.id.searching_spinner).setVisibility(View.VISIBLE);
        // Captured before the query runs, because searchResources may flip textSearch during the
        // synchronous call below.
        boolean resourceSearch = !textSearch;
        if (!textSearch) {
            ((EPUBReaderActivity) mActivity).highlightQueryInPage("");
            this.searchTerm = searchTerm;
            results.clear();
            adapter.notifyDataSetChanged();
            if (TextUtils.isEmpty(searchTerm)) {
                container.findViewById(R.id.searching_spinner).setVisibility(View.GONE);
                container.findViewById(R.id.search_icon).setVisibility(View.VISIBLE);
            }
            search = searchResources(manager.getEpub().getEAN(), searchTerm);
        } else {
            ((EPUBReaderActivity) mActivity).highlightQueryInPage(searchTerm);
            this.searchTerm = searchTerm;
            results.clear();
            adapter.notifyDataSetChanged();
            if (TextUtils.isEmpty(searchTerm)) {
                textSearch = false;
                container.findViewById(R.id.searching_spinner).setVisibility(View.GONE);
                container.findViewById(R.id.search_icon).setVisibility(View.VISIBLE);
                return;
            }

            search = searchPages(manager.getEpub().getEAN(), searchTerm);
        }

        try {
            TextView emptyText = (TextView) container.findViewById(R.id.empty_text);
            // First synchronous run, on the calling thread, only to choose the empty-list message;
            // a null from searchPages throws here and the empty catch leaves the message
            // unchanged.
            List<EPUBPageSearch> result = search.call();
            // The resource query found nothing and already started a page search, so this resource
            // search stops. For example, "abcd" with no matching titles starts the page task from
            // inside call() and no resource task is queued.
            if (resourceSearch && textSearch)
                return;
            if (result.isEmpty())
                emptyText.setText(R.string.search_empty_message);
            else
                emptyText.setText("");
        } catch (Exception e) {
        }

        // Second run of the same callable, wrapped in a FutureTask and executed on the pool; its
        // results fill the list in onPostExecute.
        searchTask = new SearchInDBTask(new FutureTask<>(search));
        searchTask.executeOnExecutor(CUSTOM_THREAD_POOL_EXECUTOR, manager.getEpub().getEAN(),
                this.searchTerm);
    }

    /**
     * Calling it while hidden does nothing; otherwise it stops searches, closes the keyboard and
     * brings the toolbar back.
     */
    public void hide() {
        if (!visible)
            return;
        cancelAllSearchTasks();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        container.setVisibility(View.GONE);
        toolbarConsultationWrapper.show();
        visible = false;
    }

    /**
     * Hides the keyboard and drops focus from the given field, ignoring any exception on the way.
     */
    private void focusOut(EditText view) {
        try {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        } catch (Exception e) {

        }
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Builds the trailing "more" row, reusing a recycled view of the same type and clearing its
     * picture so no old thumbnail shows.
     */
    private View getMoreView(View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result,
                    parent, false);
        } else {
            v = convertView;
        }
        ImageView cover = (ImageView) v.findViewById(R.id.search_result_preview_image);
        cover.setImageBitmap(null);
        TextView title = (TextView) v.findViewById(R.id.toolbox_panel_title);
        title.setText(R.string.search_more);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to page search for the last stored term, which clears the resource
                // results and shows page matches in their place.
                textSearch = true;
                search(searchTerm);
            }
        });

        return v;
    }

    /**
     * Renders two row kinds from the shared list (resource rows and page-text rows), plus the
     * "more" row after the list in resource mode.
     */
    private class SearchAdapter extends BaseAdapter {

        private List<EPUBPageSearch> results;
        private LayoutInflater inflater;
        private EPUBManager manager;

        public SearchAdapter(Activity activity, EPUBManager manager, List<EPUBPageSearch>
                results) {
            this.manager = manager;
            this.results = results;
            inflater = LayoutInflater.from(activity.getApplicationContext());
        }

        @Override
        public int getCount() {
            if (results == null) return 0;
            int size = results.size();
            // an extra "more" row is shown after resource results
            return size + ((!textSearch && size > 0) ? 1 : 0);
        }

        @Override
        public EPUBPageSearch getItem(int i) {
            return results.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Type 0 is a page row, 1 a resource row and 2 the "more" row, so recycled views are only
         * handed to rows of the same type.
         */
        @Override
        public int getItemViewType(int position) {
            if (textSearch)
                return 0;
            else if (position < results.size())
                return 1;
            else
                return 2;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (i >= results.size())
                return getMoreView(view, viewGroup);

            final EPUBPageSearch result = results.get(i);

            // Resource hits reuse the resources panel's row view, and a tap closes the search and
            // opens the resource.
            if (result.resource != null) {
                view = ResourcesFragment.getResourceItemView((EPUBReaderActivity) mActivity,
                        result.resource, view, viewGroup);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hide();
                        ToolbarConsultationWrapper.clearAllCheckedBtn();
                        ResourcesFragment.showResource((EPUBReaderActivity) mActivity,
                                result.resource);
                    }
                });
                return view;
            }

            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_search_result, null);
                holder.title = (TextView) view.findViewById(R.id.toolbox_panel_title);
                holder.cover = (ImageView) view.findViewById(R.id.search_result_preview_image);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A tap closes the panel, jumps to the matching page and highlights the term there.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    ToolbarConsultationWrapper.clearAllCheckedBtn();
                    ((EPUBReaderActivity) mActivity).gotoPage(result.page);
                    ((EPUBReaderActivity) mActivity).highlightQueryInPage(result.term, result.page);
                }
            });

            try {
                // Thumbnail lookup can fail with a NullPointerException, which is caught so the
                // row still shows its text.
                String file = manager.getThumb(manager.getPageId(result.page), result.page);
                Picasso.with(mActivity).load(new File(file)).into(holder.cover);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            String p;
            try {
                // Pages are zero-based, so page 4 shows as "P 5 - title", or just "P 5" when the
                // table of contents lookup fails.
                p = "P " + (result.page + 1) + " - " + manager.getEpubTOC().getPageAt(result.page).title;
            } catch (NullPointerException e) {
                p = "P " + (result.page + 1);
            }
            // Builds an HTML snippet with the matched term bold and coloured between its
            // surrounding context, then renders it through Html.fromHtml.
            String strongSearchTerm = "<strong><font color='#F23986'>" + result.term + "</font></strong>";
            String strong = p + "..." + result.beforeSearchTerm + strongSearchTerm + result.afterSearchTerm + "...";
            Spanned sp = Html.fromHtml(strong);

            result.beforeSearchTerm.length();

            SpannableString spannableString = new SpannableString(sp);
            holder.title.setText(spannableString);

            return view;
        }

        private class ViewHolder {
            TextView title;
            ImageView cover;
        }
    }


    /**
     * Orders hits by ascending page; Collections.sort is stable, so hits on the same page keep the
     * order they arrived in.
     */
    private class PageSearchComparator implements Comparator<EPUBPageSearch> {
        @Override
        public int compare(EPUBPageSearch t1, EPUBPageSearch t2) {
            if (t1.page > t2.page)
                return 1;
            else if (t1.page < t2.page)
                return -1;
            return 0;
        }
    }

    /**
     * Runs one query FutureTask on a pool thread; the string parameters are not read, since the
     * callable already holds the EAN and term.
     */
    private class SearchInDBTask extends AsyncTask<String, Integer, List<EPUBPageSearch>> {
        private FutureTask<List<EPUBPageSearch>> task = null;

        public SearchInDBTask(FutureTask<List<EPUBPageSearch>> task) {
            this.task = task;
        }

        /**
         * Cancelling the AsyncTask also cancels and interrupts the wrapped FutureTask.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            task.cancel(true);
        }

        @Override
        protected void onPostExecute(List<EPUBPageSearch> result) {
            // Appends rather than replaces, then re-sorts the whole list by page, so the list
            // stays ordered whatever order the results came in.
            if (result != null && result.size() > 0) {
                SearchController.this.results.addAll(result);
                Collections.sort(SearchController.this.results, new PageSearchComparator());
                adapter.notifyDataSetChanged();
            }
            // Restores the search icon even when nothing was found.
            container.findViewById(R.id.searching_spinner).setVisibility(View.GONE);
            container.findViewById(R.id.search_icon).setVisibility(View.VISIBLE);

        }

        @Override
        protected List<EPUBPageSearch> doInBackground(String... params) {
            List<EPUBPageSearch> result = null;
            try {
                // Runs the future on this thread, so get() returns at once with its value or
                // throws an ExecutionException holding the callable's failure, in which case null
                // is returned.
                task.run();
                result = task.get();

            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * One hit: a page index and the matched term with the text before and after it, or a resource
     * for title hits.
     */
    public static class EPUBPageSearch {
        public int page;
        public String term;
        public String beforeSearchTerm;
        public String afterSearchTerm;
        public EPUBRessource resource;
    }

    static {
        // Static fields initialise in source order, so the queue and thread factory above already
        // exist when this block builds the pool.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS,
                sPoolWorkQueue,
                sThreadFactory);
        // Lets even core threads stop after 30 idle seconds, so the pool holds no threads between
        // searches.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        CUSTOM_THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }
}
