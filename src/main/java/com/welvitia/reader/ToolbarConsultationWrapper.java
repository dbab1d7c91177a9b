/*
 * Runs the reader's main toolbar and a second annotation toolbar, swapping between them and
 * opening the personal workspace from a tab. The tab listener installed in setUpMainToolbar sends
 * the current book's EAN, and any pending folder id, to PersonalWorkspaceActivity. It then snaps
 * the selection back to the first tab. setupAnnotationToolbar must run before
 * switchToAnnotationToolbar can do anything. A static helper refreshes the cart-table badge off
 * the main thread.
 */
package com.welvitia.reader;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.components.toolbar.AbstractToolbarWrapper;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.workspaces.personal.PersonalWorkspaceActivity;

public class ToolbarConsultationWrapper extends AbstractToolbarWrapper implements ToolbarWrapper
{
    private SparseArray<OnToolbarCheckedCallback> btnOnClickCallbacks = new SparseArray<>();
    private boolean isToolbarDisplayed = true;

    private static int lastCheckedId = -1;

    private SearchController searchController;
    private ToolbarAnnotationWrapper annotationToolbarWrapper;

    protected ToolbarConsultationWrapper (EPUBReaderActivity activity)
    {
        super(activity);
    }

    public ToolbarConsultationWrapper(EPUBReaderActivity activity, EPUBManager epubManager)
    {
        super(activity);

        // Only this constructor creates the search controller, so searchStart and searchFinish
        // need it rather than the protected one.
        searchController = new SearchController(mActivity, epubManager, this);
    }

    public void setupAnnotationToolbar(int toolbarId)
    {
        // Looks up the annotation toolbar by view id in the activity's layout; until this runs,
        // switchToAnnotationToolbar does nothing.
        annotationToolbarWrapper = new ToolbarAnnotationWrapper((EPUBReaderActivity) mActivity, (Toolbar) mActivity.findViewById(toolbarId));
    }

    @Override
    public void setUpMainToolbar(int pLayout)
    {
        super.setUpMainToolbar(pLayout);

        // Tab 0 is selected at setup and again after every tab click below.
        setDefaultTab(0);

        addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Compares the tab text with the localized string, so only the tab labelled with
                // tab_cours opens the workspace.
                if(mActivity.getResources().getString(R.string.tab_cours).equals(tab.getText()))
                {
                    ((EPUBReaderActivity) mActivity).getEpubManager().getEpub();
                    Intent intent = new Intent(mActivity, PersonalWorkspaceActivity.class);
                    // Stores the reader class as a fully qualified name, which a receiver can turn
                    // back into a class with Class.forName.
                    intent.putExtra("class_switch_from", EPUBReaderActivity.class.getCanonicalName());
                    intent.putExtra("current_epub_ean", ((EPUBReaderActivity) mActivity).getEpubManager().getEpub().getEAN());
                    // The folder id is forwarded once and then removed from this activity's
                    // intent, so later switches no longer carry it.
                    if(mActivity.getIntent() != null && mActivity.getIntent().hasExtra("last_consult_folder_id"))
                    {
                        intent.putExtra("last_consult_folder_id", mActivity.getIntent().getIntExtra("last_consult_folder_id", -1));
                        mActivity.getIntent().removeExtra("last_consult_folder_id");
                    }
                    // NO_ANIMATION skips the transition, and REORDER_TO_FRONT brings an existing
                    // workspace instance forward instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mActivity.startActivity(intent);
                }
                // Runs for every selected tab, so tab 0 stays highlighted whether or not the
                // workspace was launched.
                tabLayout.getTabAt(0).select();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
    }

    public void switchToAnnotationToolbar(View.OnClickListener onQuitListener)
    {
        if(annotationToolbarWrapper != null)
        {
            // Hides the main toolbar first, then registers the quit listener before showing the
            // annotation toolbar.
            hideDefaultToolbar();
            annotationToolbarWrapper.onQuiteAnnotationMode(onQuitListener);
            annotationToolbarWrapper.show();
        }
    }

    public void switchToDefaultToolbar()
    {
        if(annotationToolbarWrapper != null)
        {
            annotationToolbarWrapper.hide();
        }
        // The main toolbar is shown even when no annotation toolbar was set up.
        showDefaultToolbar();
    }

    public ToolbarAnnotationWrapper getAnnotationToolbarWrapper()
    {
        return annotationToolbarWrapper;
    }

    public void searchStart(EPUBManager epubManager) {
        // Hides this toolbar before the search bar appears; searchFinish only hides the search bar
        // and does not show this toolbar again.
        hide();
        searchController.show();
    }

    public void searchFinish() {
        searchController.hide();
    }

    public static void refreshCartTableItemCount(String ean)
    {
        new AsyncTask<String, Integer, Long>()
        {
            protected void onPostExecute(Long result)
            {
                // Skips the update when the shared toolbar is not set or its layout has no
                // cart-table badge.
                if(toolbar != null && toolbar.findViewById(R.id.tb_cart_table_notification) != null)
                {
                    View badge = toolbar.findViewById(R.id.tb_cart_table_notification);
                    // A count of 0 hides the badge; for example, 3 shows it with the text "3".
                    if(result == 0)
                    {
                        badge.setVisibility(View.GONE);
                    }
                    else
                    {
                        badge.setVisibility(View.VISIBLE);
                        ((TextView) badge.findViewById(R.id.tb_cart_table_notification_count)).setText(String.valueOf(result));
                    }
                }
            }

            @Override
            protected Long doInBackground(String... params)
            {
                // The EAN passed to execute arrives as params[0], and the count is read on the
                // background thread.
                EPUBInfo info = EPUBInfo.loadEpubInfo(params[0], Application.getContext());
                return info.getCarttableItemsCount();
            }
        }.execute(ean);
    }
}
