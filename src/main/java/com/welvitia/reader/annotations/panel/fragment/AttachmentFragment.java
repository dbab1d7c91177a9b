/*
 * Shows a side panel with four tabs (favoris, captures, annotations, links) for a book's
 * attachments. loadItems reads all of the book's items off the main thread into items. Selecting a
 * tab filters that list by entity type and hands it to a new CarttableContentFragment; the links
 * tab gets a WebLinkPanelFragment instead. Either one is swapped into the tab content container as
 * a child fragment. onRefresh picks the tab from the attachments controller's entity, and
 * currentTabIndex carries that choice into later loads and selections.
 */
package com.welvitia.reader.annotations.panel.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.reader.annotations.panel.PanelController;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.panel.controller.AttachmentsController;
import com.welvitia.reader.annotations.panel.fragment.book.AbstractToolPanelFragment;
import com.welvitia.reader.annotations.panel.fragment.link.WebLinkPanelFragment;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.reader.drawerfragments.CartTableFragment;

import java.util.ArrayList;
import java.util.List;

public class AttachmentFragment extends AbstractPanelFragment {

    private static final String FRAGMENT_TAG = "attachment_type_fragment";
    private static final String TAG = "AttachmentPanelFragment";


    /**
     * Book whose items are listed, set by setEpubInfo or loaded in refresh from the controller
     * entity's EAN; while it is null, loadItems does nothing.
     */
    private EPUBInfo epubInfo;
    // List of all items. A subset might be shown depending on the filter.
    protected ArrayList<AbstractDocumentItemModel> items = new ArrayList<>();
    private TabLayout tabLayout;

    /**
     * Static, so the last chosen tab is shared by every instance of this class and outlives a
     * recreated fragment; filteResults, onRefresh and onTabSelected write it, and each finished
     * load reads it.
     */
    private static int currentTabIndex;
    /**
     * Set by the background load and passed to every content fragment; null until the first load
     * has run.
     */
    private EPUBManager epubManager;


    public static AttachmentFragment newInstance() {
        return new AttachmentFragment();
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
        // Assigned before delegating so the width is already in place when the base onStart runs.
        panelWidth = (int) getResources().getDimension(R.dimen.panel_attachment_width);
        super.onStart();
    }

    /**
     * onPreExecute shows the loading view, doInBackground takes the manager from EpubManagerCache
     * and reads every row, and onPostExecute hides the loader, replaces items and selects the
     * remembered tab. A null book starts no task and leaves items as they were.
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

                    // Clearing first keeps a reload from duplicating entries.
                    items.clear();
                    items.addAll(rows);
                    // Selecting the remembered tab fires the listener set in updateControllers, as
                    // a reselect if that tab is already current, and so refilters the new items
                    // into new content; isAdded skips this if the fragment left its host during
                    // the load.
                    if(isAdded())
                        tabLayout.getTabAt(currentTabIndex).select();
                }

                @Override
                protected List doInBackground(EPUBInfo... epubInfos) {
                    epubManager = EpubManagerCache.get(epub);
                    return CartTableFragment.loadItems(epubInfos[0]);
                }
            };

            asyncTask.execute(epub);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; a null epubInfo makes this a no-op.
        loadItems(epubInfo);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        FragmentHelper.removeChildFragments(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Positions 0 to 3 are the indices that filteResults, onRefresh and getFragment rely on.
        tabLayout = (TabLayout) view.findViewById(R.id.drawer_carttable_tabs);

        tabLayout.addTab(tabLayout.newTab().setText(R.string.panel_attachment_tabs_favoris), 0);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.panel_attachment_tabs_captures), 1);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.panel_attachment_tabs_annotation), 2);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.panel_attachment_tabs_link), 3);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * filter content.
     *
     * @param tabIndex
     */
    private ArrayList<AbstractDocumentItemModel> filteResults(int tabIndex) {
        // Splits items by entity type. Tab 0 keeps anything that is not a capture, page or
        // recording, tab 1 keeps captures, and tab 2 keeps pages and recordings. Any other index,
        // such as 3, gives an empty list. Example: a bookmark, a capture and a recording yield one
        // item for each of tabs 0, 1 and 2.
        currentTabIndex = tabIndex;
        ArrayList<AbstractDocumentItemModel> filteredItems = new ArrayList<>();
        switch (tabIndex) {
            case 0:
                // Favoris
                for (AbstractDocumentItemModel itemModel : items) {
                    if (!(itemModel instanceof CaptureItemEntity)
                            && !(itemModel instanceof PageEntity)
                            && !(itemModel instanceof RecordingItemEntity)
                            ) {
                        filteredItems.add(itemModel);
                    }
                }
                break;
            case 1:
                // captures
                for (AbstractDocumentItemModel itemModel : items) {
                    if (itemModel instanceof CaptureItemEntity) {
                        filteredItems.add(itemModel);
                    }
                }

                break;
            case 2:
                // Annotations
                for (AbstractDocumentItemModel itemModel : items) {
                    if (itemModel instanceof PageEntity || itemModel instanceof RecordingItemEntity ) {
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
        // Maps the controller's entity to a tab: null to 3 (links), capture to 1, bookmark to 0,
        // page or recording to 2. Any other type falls back to 0.
        AbstractDocumentItemModel entity = ((AttachmentsController) getController()).getEntity();
        int tab = 0;
        if (entity == null) {
            tab = 3;
        } else if (entity instanceof CaptureItemEntity) {
            tab = 1;
        } else if (entity instanceof BookmarkItemModel) {
            tab = 0;
        } else if (entity instanceof PageEntity || entity instanceof RecordingItemEntity) {
            tab = 2;
        }

        // Stored before posting, so a load that finishes later also lands on this tab.
        currentTabIndex = tab;
        if (isAdded() && tabLayout != null) {
            // Posted to the view's queue, so the selection runs on the main thread after this
            // refresh returns.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.getTabAt(currentTabIndex).select();
                }
            });
        }
    }

    @Override
    protected void updateControllers(View view) {
        super.updateControllers(view);
        AttachmentsController controller = (AttachmentsController) getController();
        // Clearing first keeps repeated calls from stacking listeners that would each rebuild the
        // content.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabIndex = tabLayout.getSelectedTabPosition();
                currentTabIndex = tabIndex;
                // getFragment already creates, refreshes and swaps in the new fragment; the items
                // are set on it afterwards.
                AbstractPanelFragment fragment = getFragment(tabIndex);
                // The links tab is recognised by its label, not its index; its
                // WebLinkPanelFragment takes no items.
                if (!getResources().getString(R.string.panel_attachment_tabs_link).equals(tab.getText())) {
                    CarttableContentFragment carttableContentFragment =
                            (CarttableContentFragment) fragment;
                    if (fragment != null) {
                        carttableContentFragment.setItems(filteResults(tabIndex), tabIndex);
                        carttableContentFragment.setEpubManager(epubManager);
                    }
                }
                // A null fragment, left by a failed creation, makes this a no-op.
                replaceContentragment(fragment);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Rebuilds the content as onTabSelected does; this is how the post-load selection
                // of the current tab shows the new items.
                int tabIndex = tabLayout.getSelectedTabPosition();
                AbstractPanelFragment fragment = getFragment(tabIndex);

                if (!getResources().getString(R.string.panel_attachment_tabs_link).equals(tab.getText())) {
                    CarttableContentFragment carttableContentFragment =
                            (CarttableContentFragment) fragment;
                    if (fragment != null) {
                        carttableContentFragment.setItems(filteResults(tabIndex), tabIndex);
                        carttableContentFragment.setEpubManager(epubManager);
                    }
                }
                replaceContentragment(fragment);
            }
        });
    }

    @Override
    public void refresh() {
        // Loads the book from the entity's EAN only when none is set yet, before the base refresh;
        // with no entity, epubInfo stays as it was.
        AttachmentsController controller = (AttachmentsController) getController();
        if (controller.getEntity() != null) {
            if (epubInfo == null) {
                // Book not initialized
                epubInfo = EPUBInfo.loadEpubInfo(controller.getEntity()
                        .getEpubEan(), Application.getContext());
            }
        }
        super.refresh();
    }

    @Override
    protected <T extends PanelController> T getController() {
        return PanelControllerFactory.getInstance().get(ToolType.ATTACHMENTS);
    }

    /**
     * Refreshes the fragment, then places it in the tab content container under its canonical
     * class name, the tag getFragment uses to find and remove the previous one.
     */
    private void replaceContentragment(AbstractPanelFragment contentFragment) {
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
     * Tabs below 3 use CarttableContentFragment and higher ones WebLinkPanelFragment. A fragment
     * already under that class's tag is removed, and a new instance is created reflectively and
     * swapped in. Any exception, including a null epubInfo on the links tab, is logged and null is
     * returned.
     */
    private AbstractPanelFragment getFragment(int tabIndex) {
        try {
            FragmentManager childFragmentManager = getChildFragmentManager();
            Class clazz;
            if (tabIndex < 3) {
                clazz = CarttableContentFragment.class;
            } else {
                clazz = WebLinkPanelFragment.class;
            }
            AbstractToolPanelFragment fragment = (AbstractToolPanelFragment) childFragmentManager.findFragmentByTag(clazz.getCanonicalName());
            if (fragment != null) {
                childFragmentManager.beginTransaction()
                        .remove(fragment)
                        .commit();
            }
            fragment = (AbstractToolPanelFragment) clazz.newInstance();
            if (fragment instanceof WebLinkPanelFragment) {
                ((WebLinkPanelFragment) fragment).setCurrentEan(epubInfo.getEAN());
            }
            replaceContentragment(fragment);
            return fragment;
        } catch (Exception e) {
            Log.e(TAG, "Cannot create fragment", e);
        }
        return null;
    }
}
