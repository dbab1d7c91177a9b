/*
 * Searches the open EPUB and lists the hits in an adapter backed by a list it shares with the
 * controller. searchResources matches resource titles for an EAN and falls back to text search
 * when nothing matches. searchPages queries the full-text page table. SearchInDBTask runs a
 * FutureTask producing such hits, appends the hits to results, sorts them by page and refreshes
 * the adapter. The textSearch flag decides the row types and whether a trailing "more" row
 * appears, and cancelAllSearchTasks stops the running task and empties the shared work queue.
 */
package com.welvitia.v9.legacy.reader;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.EPUB.parser.EPUBRessource;
import com.welvitia.v9.legacy.db.DatabaseHelper;
import com.welvitia.v9.legacy.db.dao.FTSPageContentDao;
import com.welvitia.v9.legacy.db.entities.FTSPageContentEntity;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.legacy.documents.resources.ResourceItemEntity;
import com.welvitia.v9.legacy.reader.annotations.database.HelperFactory;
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
    /**
     * Built over the same results list object, so changes to results show after
     * notifyDataSetChanged.
     */
    private final SearchAdapter adapter;
    private boolean visible;
    /**
     * Replaced by setCurrentEpubManager, and used to resolve pages, thumbnails and titles.
     */
    private EPUBManager manager;
    private final AppCompatActivity mActivity;
    /**
     * Read by the "more" row to run the text search again.
     */
    private String searchTerm;
    public static final int TEXT_MARGIN = 30;
    private static final int KEEP_ALIVE_SECONDS = 30;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    // We want at least 2 threads and at most 4 threads in the core pool,
    // preferring to have 1 less than the CPU count to avoid saturating
    // the CPU with background work
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * With 4 processors, the core size is max(2, min(3, 4)) = 3 and this maximum is 4 * 2 + 1 = 9.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Numbers threads from 1 upward, giving "SearchAsyncTask #1", "SearchAsyncTask #2" and so on,
     * and the atomic counter keeps the numbers unique across threads.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "SearchAsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * Static and unbounded, so it is shared by every SearchController, and cancelAllSearchTasks
     * drops queued work for all of them.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<>();

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    public static final Executor CUSTOM_THREAD_POOL_EXECUTOR;

    private int pageSearched = 0;
    /**
     * The same list object the adapter displays. onPostExecute appends to it and re-sorts it, and
     * nothing here clears it.
     */
    private final List<EPUBPageSearch> results;
    private SearchInDBTask searchTask;
    /**
     * Selects the adapter's row type and suppresses the "more" row. It is set true when no
     * resource matches and when the "more" row is clicked.
     */
    private boolean textSearch;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                sPoolWorkQueue, sThreadFactory);
        // Lets even core threads exit after KEEP_ALIVE_SECONDS idle, so an unused pool shrinks to
        // zero threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        CUSTOM_THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }

    public SearchController(AppCompatActivity activity, EPUBManager manager) {
        this.mActivity = activity;
        this.manager = manager;
        this.results = new ArrayList<>();
        this.adapter = new SearchAdapter(activity, this.manager, this.results);
        this.visible = false;
    }

    /**
     * Replaces the manager only when the EPUB name differs, ignoring case. The adapter is given
     * the same manager.
     */
    public void setCurrentEpubManager(EPUBManager manager) {
        // Names are compared ignoring case, so "Book.epub" and "book.EPUB" count as the same book
        // and the old manager is kept.
        if (!this.manager.getEpub().getName().equalsIgnoreCase(manager.getEpub().getName())) {
            this.manager = manager;
            adapter.manager = manager;
        }
    }

    /**
     * Builds a task that finds resources of the EPUB whose titles contain the query. It turns each
     * stored JSON into an EPUBRessource with Gson and resolves its page with the manager current
     * at call time, skipping entities without JSON.
     */
    private Callable<List<EPUBPageSearch>> searchResources(String ean, String query) {
        return new Callable<List<EPUBPageSearch>>() {
            @Override
            public List<EPUBPageSearch> call() throws Exception {
                List<EPUBPageSearch> eResults = new ArrayList<>();
                Gson gson = new Gson();
                RuntimeExceptionDao dao = CoreDataManager.getInstance().getResourceDataManager().getDao();
                try {
                    // Title matching uses LIKE "%query%", so "map" matches "Old maps". Any '%' or
                    // '_' typed by the user also acts as a wildcard.
                    List<ResourceItemEntity> list = (List<ResourceItemEntity>) dao.queryBuilder()
                            .where()
                            .eq("epubUid", ean)
                            .and()
                            .like("title", "%" + query + "%")
                            .query();
                    for (ResourceItemEntity entity : list) {
                        String res = entity.getResourceJson();
                        if (res != null) {
                            EPUBRessource ressource = gson.fromJson(res, EPUBRessource.class);
                            EPUBPageSearch epubPageSearch = new EPUBPageSearch();
                            epubPageSearch.page = ressource.getPage(manager);
                            epubPageSearch.resource = ressource;
                            eResults.add(epubPageSearch);
                        }
                    }
                } catch (SQLException e) {
                    // The SQLException can only come from the query, so eResults is still empty
                    // and the text-search fallback below runs.
                    e.printStackTrace();
                }
                // When nothing matched, switches the adapter to text rows and starts a text search
                // from inside this background call.
                if (eResults.size() <= 0) {
                    textSearch = true;
                    search(query);
                }
                return eResults;
            }
        };
    }

    /**
     * Builds a task that runs the full-text page search for the EAN. It returns null when the DAO
     * throws SQLException.
     */
    private Callable<List<EPUBPageSearch>> searchPages(String ean, String query) {
        return new Callable<List<EPUBPageSearch>>() {
            @Override
            public List<EPUBPageSearch> call() throws Exception {
                DatabaseHelper.OrmHelper helper = HelperFactory.getHelper();
                FTSPageContentDao dao = null;
                List<EPUBPageSearch> results = null;
                // Locking on the helper class lets only one such DAO search run at a time across
                // threads.
                synchronized (DatabaseHelper.OrmHelper.class) {
                    try {
                        dao = new FTSPageContentDao(helper.getConnectionSource(), FTSPageContentEntity.class);
                        results = dao.search(ean, query);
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
        v.getId();
    }

    /**
     * Cancels the current task, which also cancels its FutureTask through onCancelled. It then
     * drops queued runnables and resets pageSearched. Results already shown are kept.
     */
    public void cancelAllSearchTasks() {
        if (searchTask != null && !searchTask.isCancelled()) {
            // cancel(true) also interrupts the thread running doInBackground.
            searchTask.cancel(true);
        }
        sPoolWorkQueue.clear();
        pageSearched = 0;
    }

    /**
     * Acts only while visible: it cancels the searches and marks the panel hidden, so a second
     * call does nothing.
     */
    public void hide() {
        if (visible) {
            cancelAllSearchTasks();
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            visible = false;
            return;
        }
    }

    /**
     * Shows one row per hit plus, outside text mode, a trailing "more" row that starts a text
     * search.
     */
    private class SearchAdapter extends BaseAdapter {
        private final List<EPUBPageSearch> results;
        private EPUBManager manager;
        private final LayoutInflater inflater;

        public SearchAdapter(Activity activity, EPUBManager manager, List<EPUBPageSearch> results) {
            this.manager = manager;
            this.results = results;
            inflater = LayoutInflater.from(activity.getApplicationContext());
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is a text hit, type 1 is a resource hit and type 2 is the "more" row.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // With textSearch false and 3 results, positions 0 to 2 are type 1 and position 3 is
            // type 2. In text mode, every row is type 0.
            return (textSearch) ? 0 : (position < results.size() ? 1 : 2);
        }

        @Override
        public int getCount() {
            if (results == null) return 0;
            final int count = results.size();
            // Three results outside text mode give 4 rows, an empty list gives 0, and text mode
            // gives exactly the result count.
            return count + (textSearch || count <= 0 ? 0 : 1);
        }

        @Override
        public EPUBPageSearch getItem(int position) {
            // Valid only below results.size(), because the "more" row has no item.
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            ImageView cover;
            TextView title;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Any position at or past the result count is drawn as the "more" row.
            if (position >= results.size()) {
                return getMoreView(convertView, parent);
            }
            final EPUBPageSearch pageSearch = results.get(position);
            final EPUBRessource res = pageSearch.resource;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_search_result, null);
                holder.title = (TextView) convertView.findViewById(R.id.toolbox_panel_title);
                holder.cover = (ImageView) convertView.findViewById(R.id.search_result_preview_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Clicking any result row hides the search through hide().
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            // The thumbnail path comes from the page id. A NullPointerException from either lookup
            // is logged, and the image is left as it was.
            try {
                final String pageId = manager.getPageId(pageSearch.page);
                final String cover = manager.getThumb(pageId, pageSearch.page);
                Picasso.with(mActivity).load(new File(cover)).into(holder.cover);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            String pageLabel = "";
            try {
                // Pages are zero-based, so page 4 shows as "P 5 - " plus its TOC title. If the TOC
                // or the entry is null, only "P 5" is shown.
                pageLabel = "P " + (pageSearch.page + 1) + " - " + manager.getEpubTOC().getPageAt(pageSearch.page).title;
            } catch (NullPointerException e) {
                pageLabel = "P " + (pageSearch.page + 1);
            }
            final String before = pageLabel + "...";
            // The term is wrapped in bold coloured HTML. The surrounding text also goes through
            // Html.fromHtml, so any markup in it is interpreted.
            Spanned spanned = Html.fromHtml(before + pageSearch.beforeSearchTerm + "<strong><font color='#F23986'>" + pageSearch.term + "</font></strong>" + pageSearch.afterSearchTerm + "...");

            pageSearch.beforeSearchTerm.length();

            SpannableString spannableString = new SpannableString(spanned);

            holder.title.setText(spannableString);
            return convertView;
        }
    }

    /**
     * Reuses the result layout for the "more" row: it clears the image and shows the "more" label.
     * A click switches to text mode and searches searchTerm again.
     */
    private View getMoreView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
        }
        ImageView preview = (ImageView) convertView.findViewById(R.id.search_result_preview_image);
        preview.setImageBitmap(null);
        TextView title = (TextView) convertView.findViewById(R.id.toolbox_panel_title);
        title.setText(R.string.search_more);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textSearch = true;
                search(searchTerm);
            }
        });
        return convertView;
    }

    /**
     * Hides the soft keyboard for the field and clears its focus, ignoring any exception.
     */
    private void focusOut(EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            editText.clearFocus();
        } catch (Exception e) {

        }
    }

    /**
     * Orders hits by ascending page. Collections.sort is stable, so hits on the same page keep
     * their insertion order.
     */
    private class PageSearchComparator implements Comparator<EPUBPageSearch> {
        @Override
        public int compare(EPUBPageSearch lhs, EPUBPageSearch rhs) {
            if (lhs.page > rhs.page) return 1;
            if (lhs.page < rhs.page) return -1;
            return 0;
        }
    }

    /**
     * One hit holds a zero-based page and the matched resource for title matches. For display it
     * also holds the term with the text before and after it.
     */
    public static class EPUBPageSearch {
        public int page;
        public EPUBRessource resource;
        public String term;
        public String beforeSearchTerm;
        public String afterSearchTerm;
    }

    /**
     * Runs a prepared FutureTask inside doInBackground and merges its hits on the UI thread.
     */
    private class SearchInDBTask extends AsyncTask<String, Integer, List<EPUBPageSearch>> {
        private FutureTask<List<EPUBPageSearch>> task;

        public SearchInDBTask(FutureTask<List<EPUBPageSearch>> task) {
            super();
            this.task = task;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Propagates cancellation to the FutureTask and interrupts it if it is running.
            task.cancel(true);
        }

        @Override
        protected void onPostExecute(List<EPUBPageSearch> list) {
            // A null or empty result leaves the list and the view unchanged. Otherwise, the hits
            // are appended and the whole list is re-sorted by page.
            if (list != null && list.size() > 0) {
                results.addAll(list);
                Collections.sort(results, new PageSearchComparator());
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected List<EPUBPageSearch> doInBackground(String... params) {
            List<EPUBPageSearch> results = null;
            try {
                // run() executes the callable on this background thread, so get() returns at once.
                // A failure inside the callable arrives as ExecutionException and leaves results
                // null.
                task.run();
                results = task.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return results;
        }
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public boolean isVisible() {
        return visible;
    }

    private void search(String search) {
    }

    public void show() {
    }
}
