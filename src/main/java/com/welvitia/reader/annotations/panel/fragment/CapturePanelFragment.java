/*
 * Shows a one-tab panel listing only a book's captures. loadItems reads all of the book's items
 * off the main thread into items. Selecting the tab filters them to CaptureItemEntity and passes
 * them to a new CarttableContentFragment set to the capture tool, which getFragment swaps into the
 * tab content container. refresh loads the book from the capture controller's entity when none is
 * set, and onRefresh reselects the tab.
 */
package com.welvitia.reader.annotations.panel.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.panel.PanelController;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.panel.controller.CaptureController;
import com.welvitia.reader.annotations.panel.fragment.book.AbstractToolPanelFragment;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.reader.drawerfragments.CartTableFragment;

import java.util.ArrayList;
import java.util.List;

public class CapturePanelFragment extends AbstractPanelFragment {

    private static final String FRAGMENT_TAG = "capture_type_fragment";
    private static final String TAG = "CapturePanelFragment";


    /**
     * While null, loadItems does nothing.
     */
    private EPUBInfo epubInfo;
    // List of all items. A subset might be shown depending on the filter.
    protected ArrayList<AbstractDocumentItemModel> items = new ArrayList<>();
    private TabLayout tabLayout;

    /**
     * Static and shared by all instances; filteResults writes it and each finished load reads it
     * to reselect the tab.
     */
    private static int currentTabIndex;
    private EPUBManager epubManager;


    public static CapturePanelFragment newInstance() {
        return new CapturePanelFragment();
    }

    /**
     * When the view does not exist yet, the load is left to onResume.
     */
    public void setEpubInfo(EPUBInfo newEpub) {
        epubInfo = newEpub;
        if (getView() != null) {
            // Only reload items if the view was already created.
            loadItems(epubInfo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panel_attachment, null);
    }

    @Override
    public void onStart() {
        // Set before delegating so the base onStart already sees the width.
        panelWidth = (int) getResources().getDimension(R.dimen.panel_attachment_width);
        super.onStart();
    }

    /**
     * Shows the loading view, then reads the cached manager and every row in the background. When
     * done it hides the loader, replaces items and selects the remembered tab. A null book starts
     * nothing.
     */
    public void loadItems(EPUBInfo epub) {
        if (epub != null) {
            AsyncTask<EPUBInfo, Integer, List> asyncTask = new AsyncTask<EPUBInfo, Integer, List>() {
                @Override
                protected void onPreExecute() {
                    if ( getView() != null ) {
                        View viewdrawer = getView().findViewById(R.id.drawer_carttable_loading);
                        if(viewdrawer != null)
                            viewdrawer.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                protected void onPostExecute(List rows) {
                    if ( getView() != null ) {
                        View viewdrawer = getView().findViewById(R.id.drawer_carttable_loading);
                        if(viewdrawer != null)
                            viewdrawer.setVisibility(View.GONE);
                    }

                    items.clear();
                    items.addAll(rows);
                    // Selecting the tab fires the listener from updateControllers, as a reselect
                    // when it is already current, so the new items reach a new content fragment.
                    if (isAdded()) {
                        tabLayout.getTabAt(currentTabIndex).select();
                    }
                }

                @Override
                protected List doInBackground(EPUBInfo... epubInfos) {
                    epubManager = EpubManagerCache.get(epubInfos[0]);
                    return CartTableFragment.loadItems(epubInfos[0]);
                }
            };

            asyncTask.execute(epub);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; a null epubInfo makes it a no-op.
        loadItems(epubInfo);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Child content fragments are removed together with this panel.
        FragmentHelper.removeChildFragments(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        tabLayout = (TabLayout) view.findViewById(R.id.drawer_carttable_tabs);

        // The only tab; filteResults and onRefresh assume position 0.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.panel_attachment_tabs_captures), 0);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * filter content.
     *
     * @param tabIndex
     */
    private ArrayList<AbstractDocumentItemModel> filteResults(int tabIndex) {
        // Index 0 keeps only captures, and any other index gives an empty list; for example, two
        // captures and a bookmark yield the two captures.
        currentTabIndex = tabIndex;
        ArrayList<AbstractDocumentItemModel> filteredItems = new ArrayList<>();
        switch (tabIndex) {
            case 0:
                // captures
                for (AbstractDocumentItemModel itemModel : items) {
                    if (itemModel instanceof CaptureItemEntity) {
                        filteredItems.add(itemModel);
                    }
                }

                break;
        }
        return filteredItems;
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        ((CaptureController) getController()).getCaptureEntity();
        if (isAdded() && tabLayout != null) {
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Always the single tab, posted so it runs on the main thread after the
                    // refresh returns.
                    tabLayout.getTabAt(0).select();
                }
            });
        }
    }

    @Override
    protected void updateControllers(View view) {
        super.updateControllers(view);
        // Clearing first keeps repeated calls from stacking listeners.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabIndex = tabLayout.getSelectedTabPosition();
                // getFragment creates, refreshes and swaps in the new fragment; the filtered items
                // are set on it afterwards.
                AbstractToolPanelFragment fragment = getFragment(tabIndex);
                // The captures label differs from the link label, so the items are set whenever
                // the fragment exists.
                if (!getResources().getString(R.string.panel_attachment_tabs_link).equals(tab.getText())) {
                    CarttableContentFragment carttableContentFragment =
                            (CarttableContentFragment) fragment;
                    // 1 is the content fragment's captures tab; its tab 0 lists bookmarks only.
                    if (fragment != null) {
                        carttableContentFragment.setItems(filteResults(tabIndex), 1);
                        carttableContentFragment.setEpubManager(epubManager);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Same rebuild as onTabSelected; this is the path taken when a load reselects the
                // already current tab.
                int tabIndex = tabLayout.getSelectedTabPosition();
                AbstractToolPanelFragment fragment = getFragment(tabIndex);

                if (!getResources().getString(R.string.panel_attachment_tabs_link).equals(tab.getText())) {
                    CarttableContentFragment carttableContentFragment =
                            (CarttableContentFragment) fragment;
                    if (fragment != null) {
                        carttableContentFragment.setItems(filteResults(tabIndex), 1);
                        carttableContentFragment.setEpubManager(epubManager);
                    }
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Loads the book from the capture entity's EAN only when none is set yet, before the base
        // refresh runs.
        CaptureController controller = (CaptureController) getController();
        if (controller.getCaptureEntity() != null) {
            if (epubInfo == null) {
                // Book not initialized
                epubInfo = EPUBInfo.loadEpubInfo(controller.getCaptureEntity()
                        .getEpubEan(), Application.getContext());
            }
        }
        super.refresh();
    }

    @Override
    protected <T extends PanelController> T getController() {
        // Taken from the shared factory under ToolType.CAPTURE on each call.
        return PanelControllerFactory.getInstance().get(ToolType.CAPTURE);
    }

    /**
     * Refreshes the fragment, then places it in the tab content container under its canonical
     * class name, the tag getFragment looks up.
     */
    private void replaceContentragment(AbstractToolPanelFragment contentFragment) {
        //récupère le fragment manager
        FragmentManager childFragmentManager = getChildFragmentManager();
        if (contentFragment != null) {
            contentFragment.refresh();
            childFragmentManager.beginTransaction()
                    .replace(R.id.panel_attachment_tab_content, contentFragment, contentFragment.getClass().getCanonicalName())
                    .commit();
        }
    }

    /**
     * Ignores tabIndex. It removes any content fragment under its class tag, creates a new one
     * reflectively, sets it to the CAPTURE tool type and swaps it in. Any exception is logged and
     * null is returned, which the listener then skips.
     */
    private AbstractToolPanelFragment getFragment(int tabIndex) {
        try {
            FragmentManager childFragmentManager = getChildFragmentManager();
            CarttableContentFragment fragment = (CarttableContentFragment) childFragmentManager.findFragmentByTag(CarttableContentFragment.class.getCanonicalName());
            if (fragment != null) {
                childFragmentManager.beginTransaction()
                        .remove(fragment)
                        .commit();
            }
            fragment = CarttableContentFragment.class.newInstance();
            fragment.setCurrentControllerToolType(ToolType.CAPTURE);
            replaceContentragment(fragment);
            return fragment;
        }catch ( Exception e ) {
            Log.e(TAG, "Cannot create fragment", e);
        }
        return null;
    }
}
