/*
 * Full-screen dialog fragment that shows either a single document item or a list of web view
 * containers in a ViewPager, with a toolbar for bookmarking, comparing and sharing. Callers pick
 * the content with a setResource overload, and optionally setEPUBManager, before the dialog is
 * shown; wherever both are set, the item model wins over the list. The content is saved as Gson
 * JSON in onSaveInstanceState and rebuilt in onCreateDialog, and the EPUB manager is reloaded from
 * its EAN. onStart builds the comparator and the pager adapter, onResume goes back to page 0 and
 * refreshes the toolbar, and onStop drops the content.
 */
package com.welvitia.reader;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.EPUBWebviewContainer;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.comparator.ComparatorInvocationPopupController;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.NoTitleDialogFrament;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.workspaces.personal.consultation.ConsultationPageFragment;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class PopupDisplayerDialogFragment extends NoTitleDialogFrament implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG_SAVED_STATE = "saved_state";
    private static final String TAG_SAVED_STATE_CLASS = "saved_state_class";
    private static final String TAG_SAVED_EPUB_EAN = "saved_state_epub_ean";

    private ViewPager containerPager;
    /**
     * Read only when mItemModel is null, with one pager page per container.
     */
    private LinkedList<EPUBWebviewContainer> mWebviewContainerList;
    private BookmarkController bookmarkController;
    private ComparatorInvocationPopupController comparatorController;
    /**
     * Set from the pager and used to pick the container whose resource drives the toolbar.
     */
    private int currentPagerIndex;
    private View addFavorite;
    private View share;
    /**
     * These three flags are reset and recomputed on every refreshToolbarState call.
     */
    private boolean withFavorit = false;
    private boolean withCompare = false;
    private boolean withShare = false;
    private TextView titleView;
    private DisplayPagerAdapter pagerAdapter;

    private EPUBManager epubManager;
    /**
     * When set, the pager has exactly one page and the container list is ignored.
     */
    private AbstractDocumentItemModel mItemModel;

    public static PopupDisplayerDialogFragment newInstance() {
        PopupDisplayerDialogFragment fragment = new PopupDisplayerDialogFragment();
        fragment.setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen);

        return fragment;
    }

    /**
     * Saves the item model if there is one, otherwise a non-empty container list, as JSON together
     * with a class name that onCreateDialog uses to choose the target type. The list is tagged
     * with EPUBWebviewContainer's name. Nothing is saved when neither exists, and the EAN is saved
     * on its own.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Gson gson = new Gson();
        Class savedClass = null;
        String savedJson = "";
        if (mItemModel != null) {
            savedJson = gson.toJson(mItemModel);
            savedClass = mItemModel.getClass();
        } else if (mWebviewContainerList != null && mWebviewContainerList.size() > 0) {
            // The TypeToken keeps the generic element type so that Gson writes each element as an
            // EPUBWebviewContainer.
            Type listOfTestObject = new TypeToken<LinkedList<EPUBWebviewContainer>>() {
            }.getType();
            savedJson = gson.toJson(mWebviewContainerList, listOfTestObject);
            savedClass = EPUBWebviewContainer.class;
        }
        if (savedClass != null) {
            outState.putString(TAG_SAVED_STATE_CLASS, savedClass.getCanonicalName());
            outState.putString(TAG_SAVED_STATE, savedJson);
        }
        if (epubManager != null) {
            outState.putString(TAG_SAVED_EPUB_EAN, epubManager.getEpub().getEAN());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Stamps the EAN on a model that was set earlier; setResource(EPUBRessource) stamps it itself
     * when the manager came first. The manager must be non-null whenever a model is already set.
     */
    public void setEPUBManager(EPUBManager manager) {
        epubManager = manager;
        if (mItemModel != null) {
            mItemModel.setEpubEan(epubManager.getEpub().getEAN());
        }

    }

    /**
     * Replaces any earlier model; a container list set before stays in place but is no longer
     * shown, because the model wins.
     */
    public void setResource(EPUBRessource res) {
        mItemModel = new BookmarkItemModel();
        if (epubManager != null) {
            mItemModel.setEpubEan(epubManager.getEpub().getEAN());
        }
        ((BookmarkItemModel) mItemModel).setRessource(res);
    }

    /**
     * Copies the elements into a new list, so later changes to the caller's list do not change the
     * pages, though the containers themselves are shared.
     */
    public void setResource(List<EPUBWebviewContainer> containerList) {
        mWebviewContainerList = new LinkedList<>();
        mWebviewContainerList.addAll(containerList);
    }

    /**
     * Turns a URL into a bookmark model; for example, (url, PDF) gives href = url and type "pdf".
     * No EAN is stamped here.
     */
    public void setResource(String url, PopupDisplayer.ResourceFileType type) {
        mItemModel = new BookmarkItemModel();
        EPUBRessource rs = new EPUBRessource();
        rs.href = url;
        switch (type) {
            case VIDEO:
                rs.type = "video";
                break;
            case AUDIO:
                rs.type = "audio";
                break;
            case PDF:
                rs.type = "pdf";
                break;
            case IMAGE:
                rs.type = "image";
                break;
        }
        ((BookmarkItemModel) mItemModel).setRessource(rs);
    }

    @SuppressWarnings("unchecked")
    public void setResource(AbstractDocumentItemModel captureItem) {
        mItemModel = captureItem;
    }

    /**
     * Runs before onCreateView, so content and manager restored here are in place when the
     * BookmarkController is built.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (savedInstanceState != null) {
            String className = savedInstanceState.getString(TAG_SAVED_STATE_CLASS);
            String savedStateJSON = savedInstanceState.getString(TAG_SAVED_STATE);
            String savedEpubEAN = savedInstanceState.getString(TAG_SAVED_EPUB_EAN);
            if (className != null && savedStateJSON != null) {
                Gson gson = new Gson();

                try {
                    final Class<AbstractDocumentItemModel> AbstractDocumentItemModelClass = AbstractDocumentItemModel.class;
                    Class clazz = Class.forName(className);
                    // A subtype of AbstractDocumentItemModel is read back as that exact class; any
                    // other name is taken as the container list.
                    if (AbstractDocumentItemModelClass.isAssignableFrom(clazz)) {
                        mItemModel = (AbstractDocumentItemModel) gson.fromJson(savedStateJSON, clazz);
                    } else {
                        Type listOfTestObject = new TypeToken<LinkedList<EPUBWebviewContainer>>(){}.getType();
                        mWebviewContainerList = gson.fromJson(savedStateJSON, listOfTestObject);
                    }
                    // The manager is reloaded only inside this branch, so it comes back only when
                    // content was saved too.
                    if (savedEpubEAN != null) {
                        epubManager = loadEPUBManager(savedEpubEAN);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return dialog;
    }


    /**
     * Reads the EPUB info by EAN and takes the matching manager from EpubManagerCache.
     */
    private EPUBManager loadEPUBManager(String epubEan) {
        EPUBInfo epub = EPUBInfo.loadEpubInfo(epubEan, getContext());
        return EpubManagerCache.get(epub);
    }

    public PopupDisplayerDialogFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.dialog_popup_display, null);
        addFavorite = fragment.findViewById(R.id.tb_resource_add_favorite);
        share = fragment.findViewById(R.id.tb_resource_share);
        titleView = (TextView) fragment.findViewById(R.id.popup_resource_title);
        // Takes whatever manager is set at this point, so setEPUBManager must come before the view
        // is created to reach the bookmark controller.
        bookmarkController = new BookmarkController((AppCompatActivity) getActivity(), epubManager);
        containerPager = (ViewPager) ButterKnife.findById(fragment, R.id.popup_displayer_pager);
        // Every page change calls onPageSelected, which refreshes the toolbar.
        containerPager.setOnPageChangeListener(this);

        fragment.findViewById(R.id.tb_resource_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupDisplayerDialogFragment.this.closeDialog();
            }
        });

        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Decides which toolbar buttons apply to the current page. A BookmarkItemModel enables
     * favourite and compare using its resource, any model enables share, and a CaptureItemEntity
     * also enables compare and shows its title. A container page that has a resource enables
     * favourite and compare, and its resource overrides the model's. Relies on
     * comparatorController, which onStart creates.
     */
    private void refreshToolbarState() {
        withFavorit = false;
        withCompare = false;
        withShare = false;
        titleView.setVisibility(View.GONE);

        EPUBRessource ressource = null;
        if (mItemModel != null && mItemModel instanceof BookmarkItemModel) {
            if (((BookmarkItemModel) mItemModel).getRessource() != null) {
                ressource = ((BookmarkItemModel) mItemModel).getRessource();
            }
            withFavorit = true;
            withCompare = true;
        }

        if (mItemModel != null) {
            withShare = true;
            View.OnClickListener onShareListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemModel.doShare(PopupDisplayerDialogFragment.this.getActivity());
                }
            };
            if (mItemModel instanceof CaptureItemEntity) {
                withCompare = true;
                titleView.setText(mItemModel.getTitle());
                titleView.setVisibility(View.VISIBLE);
            }
        }

        if (mWebviewContainerList != null && mWebviewContainerList.size() > 0) {
            // The index comes from the pager, whose page count equals the list size, so it stays
            // in range.
            EPUBWebviewContainer container = mWebviewContainerList.get(currentPagerIndex);
            if (container.getEpubResource() != null) {
                ressource = container.getEpubResource();
                withFavorit = true;
                withCompare = true;
            }
        }
        if (withFavorit) {
            addFavorite.setVisibility(View.VISIBLE);
            bookmarkController.setCurrentResource(ressource);
            // Syncs the favourite view with whether the resource is already bookmarked.
            bookmarkController.toggleResourceBookmarked(addFavorite);
        } else {
            addFavorite.setVisibility(View.GONE);
        }

        if (withCompare) {
            // Compare targets the EPUB plus the resource when both are known; otherwise it falls
            // back to the document item.
            if(epubManager != null && ressource != null){
                comparatorController.setCurrentEpub(epubManager.getEpub());
                comparatorController.setCurrentResource(ressource);
            }else{
                comparatorController.setCurrentDocument(mItemModel);
            }
        }
        if (withShare) {
            share.setVisibility(View.VISIBLE);
        } else {
            share.setVisibility(View.GONE);
        }
    }

    public void closeDialog() {
        dismiss();
    }

    /**
     * Makes the window fill the screen, and builds a new comparator and a new pager adapter on
     * each start.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        comparatorController = new ComparatorInvocationPopupController(getActivity());
        share.setOnClickListener(this);
        addFavorite.setOnClickListener(this);
        pagerAdapter = new DisplayPagerAdapter(getChildFragmentManager());
        containerPager.setAdapter(pagerAdapter);
    }

    /**
     * Drops all content, so a later start shows nothing until setResource is called again; the
     * notify call brings the pager down to zero pages.
     */
    @Override
    public void onStop() {
        mItemModel = null;
        if (mWebviewContainerList != null) {
            mWebviewContainerList.clear();
        }
        mWebviewContainerList = null;
        pagerAdapter.notifyDataSetChanged();
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * setCurrentItem does not report a page that is already selected, so onPageSelected(0) is
     * posted to make sure the toolbar refreshes after layout.
     */
    @Override
    public void onResume() {
        pagerAdapter.notifyDataSetChanged();
        containerPager.setCurrentItem(0);
        containerPager.post(new Runnable() {
            @Override
            public void run() {
                PopupDisplayerDialogFragment.this.onPageSelected(0);
            }
        });
        super.onResume();

        Dialog dialog = getDialog();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // A dim amount of zero stops the screen behind the dialog from being darkened.
        params.dimAmount=0;
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPagerIndex = position;
        refreshToolbarState();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * The favourite button opens the add dialog and syncs its icon again after a confirmation;
     * share hands off to the model's own doShare.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tb_resource_add_favorite:
                bookmarkController.showAddResourceFavoriDialog(new OnToolbarCheckedCallback() {
                    @Override
                    public void onChecked(View target) {
                        bookmarkController.toggleResourceBookmarked(addFavorite);
                    }

                    @Override
                    public void onUnChecked(View target) {
                    }
                });
                break;
            case R.id.tb_resource_share:
                if (mItemModel != null)
                    mItemModel.doShare(getContext());
                break;
            default:
        }
    }

    private class DisplayPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Live page fragments by position, added when a page is instantiated and removed when it
         * is destroyed.
         */
        SparseArray<ConsultationPageFragment> registeredFragments = new SparseArray<>();

        public DisplayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * A model gives the same single page, while a list gives the container at the requested
         * position.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            if (mItemModel != null) {
                fragment = ConsultationPageFragment.newInstance(mItemModel);
            } else if (mWebviewContainerList != null) {
                fragment = ConsultationPageFragment.newInstance(mWebviewContainerList.get(position));
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Super can return an existing or restored fragment instead of a fresh one from
            // getItem, so the manager and content are pushed into it every time.
            ConsultationPageFragment fragment = (ConsultationPageFragment) super.instantiateItem(container, position);
            fragment.setEpubManager(epubManager);
            if (mItemModel != null) {
                fragment.setItemModel(mItemModel);
            } else if (mWebviewContainerList != null) {
                fragment.setWebviewContainer(mWebviewContainerList.get(position));
            }
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Returns 1 for a model, the list size for a list, and 0 when neither is set.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (mItemModel != null) {
                count = 1;
            } else if (mWebviewContainerList != null) {
                count = mWebviewContainerList.size();
            }
            Log.d("adapter_count", "" + count);
            return count;
        }

        public ConsultationPageFragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so the content changes
         * in onResume and onStop replace the fragments instead of reusing old ones.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

}
