/*
 * Builds the reader drawer panel that shows either the table of contents or the resources of the
 * open book. In onViewCreated, the host's isSummary flag picks the visible container and the
 * title. In onResume, a background task gathers page count, TOC paths, current page and resource
 * availability into a Bundle. On the main thread, that Bundle becomes the arguments of newly
 * created TOC and resources fragments, and an about fragment is added after them. The host must be
 * an EPUBReaderActivity, since it is cast in onViewCreated and read from the background task.
 */
package com.welvitia.reader.drawerfragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.AboutFragment;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.ToolbarConsultationWrapper;
import com.welvitia.reader.drawerfragments.toc.ResourcesFragment;
import com.welvitia.reader.drawerfragments.toc.TOCFragment;

public class SummaryFragment extends Fragment {


    /**
     * Tags that let each load find and remove the child fragments added by the previous one.
     */
    private static final String TABS_TOC_FRAGMENT = "toc_toc_fragment";
    private static final String TABS_RESOURCES_FRAGMENT = "toc_toc_resources";
    private static final String TABS_ABOUT_FRAGMENT = "toc_toc_about";


    /**
     * Bundle keys written by setupTabs and passed to the child fragments as arguments.
     * TABS_ARGS_CURRENT_EPUB_UID and ARG_EPUB_UID hold the same string, so they name the same
     * entry.
     */
    public static final String TABS_ARGS_CURRENT_EPUB_UID = "epub_uid";
    public static final String TABS_ARGS_TOC_CURRENT_PAGE = "epub_current_page";
    public static final String TABS_ARGS_TOC_URL = "toc_url";
    public static final String TABS_ARGS_TOC_RESOURCE_URL = "toc_resource_url";


    // Arguments
    public static final String ARG_EPUB_UID = "epub_uid";
    public static final String ARG_TOC_CURRENT_PAGE = "epub_toc_current_page";
    public static final String ARG_TOC_URL = "epub_toc_url";
    public static final String ARG_TOC_RESOURCE_URL = "epub_toc_resource_url";
    public static final String ARG_EPUB_HAS_RESOURCE = "epub_has_resource";
    public static final String ARG_TOTAL_PAGE_COUNT = "epub_total_page_count";


    /**
     * Set in onCreate and used only to log elapsed seconds in onResume.
     */
    private long startTime;


    private TOCFragment tocFragment;

    /**
     * Activitée parente.
     */
    private EPUBReaderActivity mActivity;

    private View tocView;
    private View resourcesView;
    private boolean visible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(getClass().getCanonicalName(), "onCreate");
        startTime = System.currentTimeMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.fragment_drawer_epub_summary, null, false);


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        tocView = view.findViewById(R.id.drawer_toc_toc);
        resourcesView = view.findViewById(R.id.drawer_toc_resources);
        // The cast requires an EPUBReaderActivity host; any other host throws ClassCastException
        // here.
        mActivity = (EPUBReaderActivity) getActivity();

        view.findViewById(R.id.drawer_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToolbarConsultationWrapper.clearAllCheckedBtn();
                    }
                });

        TextView title = (TextView) view.findViewById(R.id.drawer_toc_title);


        if (mActivity.isSummary) {
            String mTitle = mActivity.epubManager.getEpub().getTitle();
            // Long titles are cut to 30 characters plus "...". A 45-character title shows its
            // first 30 characters and the ellipsis, 33 in all, while a title of exactly 30 stays
            // whole.
            if (mTitle.length() > 30) {
                mTitle = mTitle.subSequence(0, 30) + "...";
            }
            title.setText(mTitle);
            // Output de notre page centrale.
            tocView.setVisibility(View.VISIBLE);
            resourcesView.setVisibility(View.GONE);
        } else {

            title.setText(R.string.panel_resources);

            // Output de notre page centrale.
            tocView.setVisibility(View.GONE);
            resourcesView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public SummaryFragment() {
    }


    private void addError(EditText e) {
        e.setTextColor(ContextCompat.getColor(getContext(), R.color.material_color_accent));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs seconds since onCreate as a float: 1500 ms prints as 1.5 s.
        Log.d(getClass().getCanonicalName(), "onResume:" + (System.currentTimeMillis() - startTime) / 1000f + " s");


        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        new AsyncTask<Void, Integer, Bundle>() {


            @Override
            protected Bundle doInBackground(Void... voids) {
                return setupTabs();
            }

            @Override
            protected void onPreExecute() {

                if (getView() != null) {
                    getView().findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
                }
            }

            protected void onPostExecute(Bundle bundle) {

                // If the view is gone when loading ends, no child fragment is replaced.
                if (getView() != null) {
                    int pageCount = bundle.getInt(ARG_TOTAL_PAGE_COUNT, 0);
                    boolean hasResource = bundle.getBoolean(ARG_EPUB_HAS_RESOURCE);


                    FragmentManager fragmentManager = getChildFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    tocFragment = (TOCFragment) fragmentManager.findFragmentByTag(TABS_TOC_FRAGMENT);
                    // Any earlier TOC fragment is removed so the new one carries the fresh Bundle;
                    // the null test below is then always true.
                    if (tocFragment != null) {
                        ft.remove(tocFragment);
                        tocFragment = null;
                    }

                    if (tocFragment == null) {
                        tocFragment = new TOCFragment();
                        tocFragment.setArguments(bundle);
                        ft.add(R.id.drawer_toc_toc, tocFragment, TABS_TOC_FRAGMENT);

                    }

                    Fragment resourcesFragment = fragmentManager.findFragmentByTag(TABS_RESOURCES_FRAGMENT);

                    // Resources are handled the same way: the old fragment is dropped and a new
                    // one gets the fresh Bundle.
                    if (resourcesFragment != null) {
                        ft.remove(resourcesFragment);
                        resourcesFragment = null;
                    }


                    if (resourcesFragment == null) {
                        resourcesFragment = new ResourcesFragment();
                        resourcesFragment.setArguments(bundle);
                        ft.add(R.id.drawer_toc_resources, resourcesFragment, TABS_RESOURCES_FRAGMENT);
                    }
                    // The tabs are rebuilt on every load, so a saved state may go without them.
                    ft.commitAllowingStateLoss();

                    // About the book goes under the table of contents.
                    Fragment aboutFragment = fragmentManager.findFragmentByTag(TABS_ABOUT_FRAGMENT);
                    // A second transaction, committed after the first, adds the about fragment to
                    // the TOC container, so it is placed after the TOC fragment.
                    FragmentTransaction aboutTransaction = fragmentManager.beginTransaction();
                    if (aboutFragment != null) {
                        aboutTransaction.remove(aboutFragment);
                    }
                    aboutTransaction.add(R.id.drawer_toc_toc, new AboutFragment(), TABS_ABOUT_FRAGMENT).commitAllowingStateLoss();

                    getView().findViewById(R.id.loading_view).setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Logged once the task is only scheduled, so this time excludes the background work.
        Log.d(getClass().getCanonicalName(), "fin onResume:" + (System.currentTimeMillis() - startTime) / 1000f + " s");
    }

    /**
     * Runs on the background thread and only reads from the host activity's EPUB manager. Its
     * Bundle feeds onPostExecute and becomes the child fragments' arguments.
     */
    private Bundle setupTabs() {


        Bundle tabArgs = new Bundle();

        // Récupération du nombre total de pages.
        int pageCount = mActivity.getEpubManager().getTotalPageCount();

        // Chemins des fichiers TOC.
        String _tocUrl = mActivity.getEpubManager().getTOCHtmlHref();
        String _resourceUrl = mActivity.getEpubManager().getTOCResourceHtmlHref();
        String uid = mActivity.getEpubManager().getEpub().getUid();
        // A null current page is stored as 0.
        int currentPage = mActivity.getCurrentPage() == null ? 0 : (mActivity.getCurrentPage());

        // Ressources.
        boolean hasResource = (mActivity.getEpubManager().getTOCResourceHtmlHref() != null);
        // Without a resource TOC path, availability falls back to the resource list. With 2
        // resources the flag is true; with a null or empty list it stays false.
        if (!hasResource && mActivity.getEpubManager().getEpubRessources() != null && mActivity.getEpubManager().getEpubRessources().ressources != null) {
            hasResource = mActivity.getEpubManager().getEpubRessources().ressources.size() > 0;
        }
        tabArgs.putString(TABS_ARGS_CURRENT_EPUB_UID, uid);
        tabArgs.putInt(TABS_ARGS_TOC_CURRENT_PAGE, currentPage);
        tabArgs.putString(TABS_ARGS_TOC_URL, _tocUrl);
        tabArgs.putString(TABS_ARGS_TOC_RESOURCE_URL, _resourceUrl);
        tabArgs.putBoolean(ARG_EPUB_HAS_RESOURCE, hasResource);
        tabArgs.putInt(ARG_TOTAL_PAGE_COUNT, pageCount);
        return tabArgs;


    }


}
