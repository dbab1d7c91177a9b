/*
 * Hosts an EPUB picker inside a titled drawer panel and provides static helpers that load cover
 * images into ImageViews. The host sets the title, empty text, select listener and content filter
 * through setters. On every resume those values are read to build a new ManuelSelectorFragment,
 * which replaces the child in the epub_selector container. A setter called after resume therefore
 * reaches the list only at the next resume. The title is the exception: it is also written
 * straight into the view when one exists.
 */
package com.welvitia.reader.drawerfragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.components.toolbar.AbstractToolbarWrapper;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.graphic.GraphicDataManager;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.utils.ImageUtils;
import com.welvitia.utils.ThumbUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EPUBSelectionFragment extends Fragment {
    /**
     * Read only in onResume. When true, the child list gets a filter that keeps books whose
     * cartable item count is above zero, so a count of 0 is hidden and 1 is shown.
     */
    private boolean withContentFiltered = false;
    /**
     * Null means the default string resource is used. onResume stores that default here, so later
     * resumes reuse it.
     */
    private String emptyText;
    private String fragmentTitle;
    private ManuelSelectorFragment.OnEpubSelectListener selectListener;

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    /**
     * When set, only EPUBs that have cartable items are listed.
     */
    public void setWithContentFiltered(boolean withContentFiltered) {
        this.withContentFiltered = withContentFiltered;
    }

    public void setSelectListener(ManuelSelectorFragment.OnEpubSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Stores the title for onViewCreated and, when the view already exists, also updates the
     * visible title at once.
     */
    public void setFragmentTitle(String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
        if (getView() != null) {
            TextView titleView = (TextView) getView().findViewById(R.id.popup_title);
            titleView.setText(fragmentTitle);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.fragment_drawer_select_manuel, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.popup_title)).setText(fragmentTitle);
        view.findViewById(R.id.drawer_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only clears the checked toolbar buttons; this fragment does not
                // remove itself here.
                AbstractToolbarWrapper.clearAllCheckedBtn();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new child is built on every resume, so any setting changed since the last resume is
        // picked up.
        ManuelSelectorFragment fragment = ManuelSelectorFragment.newOnstance();
        fragment.setSelectListener(selectListener);
        if (withContentFiltered) {
            fragment.setFilterListener(
                    new ManuelSelectorFragment.EpubFilterListener() {
                        @Override
                        public boolean onFiltre(EPUBInfo epub) {
                            return epub.getCarttableItemsCount() > 0;
                        }
                    }
            );
        }
        // Falls back to the string resource only when no text was set; an empty string set by the
        // host is kept.
        if (emptyText == null) {
            emptyText = getString(R.string.epub_switcher_selector_empty);
        }
        fragment.setEmptyText(emptyText);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes whatever fragment is already in the container, so resuming again does
        // not stack a second selector.
        ft.replace(R.id.epub_selector, fragment, null);
        ft.commit();
    }

    ///////////////////////////////////////////////////////////////////////////
    // grid adapter
    ///////////////////////////////////////////////////////////////////////////

    private class EpubAdapter extends BaseAdapter {
        private final List<EPUBInfo> epubList;

        public EpubAdapter(List<EPUBInfo> epubList) {

            // Copies into an unmodifiable list, so later changes to the caller's list do not alter
            // what the grid shows.
            this.epubList = Collections.unmodifiableList(new ArrayList<>(epubList));
        }

        @Override
        public int getCount() {
            return epubList.size();
        }

        @Override
        public EPUBInfo getItem(int i) {
            return epubList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused, and only a null one is inflated.
            if (view == null) {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_switch_epub, viewGroup, false);
            }
            EPUBSelectionFragment.setEpubCover(view, R.id.cover, getItem(i));
            return view;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // cover load
    ///////////////////////////////////////////////////////////////////////////

    public static void setEpubCover(Activity context, @IdRes int viewId, EPUBInfo epub) {
        setEpubCover(((ImageView) context.findViewById(viewId)), epub);
    }

    /**
     * Resolves the cover path through ImageUtils.checkCoverPath. A null result or a path ending in
     * "svg" clears the image. Any other path is decoded as a bitmap sampled to the popup cover
     * width and height dimensions. For example, a path ending in ".svg" shows nothing, while one
     * ending in ".jpg" is decoded.
     */
    public static void setEpubCover(ImageView cover, EPUBInfo epub) {
        if (epub == null) {
            cover.setImageBitmap(null);
        } else {
            String fileNamePattern = ImageUtils.checkCoverPath(cover.getContext(),
                    cover,
                    epub.getCover());
            if (fileNamePattern != null && !fileNamePattern.endsWith("svg")) {
                cover.setImageBitmap(ImageUtils.decodeSampledBitmapFromUri(
                        fileNamePattern,
                        cover.getResources().getDimensionPixelSize(R.dimen.popup_switch_book_cover_width),
                        cover.getResources().getDimensionPixelSize(R.dimen.popup_switch_book_cover_height)));
            } else {
                cover.setImageBitmap(null);
            }
        }

    }

    /**
     * Looks the ImageView up under the given view. The id must name an ImageView or the cast
     * fails.
     */
    public static void setEpubCover(View context, int viewId, EPUBInfo epub) {
        setEpubCover(((ImageView) context.findViewById(viewId)), epub);
    }

    /**
     * Unlike the EPUB cover, the document thumbnail comes from ThumbUtils.loadView with no size or
     * file-type check, and the returned bitmap is set as-is.
     */
    public static void setDocsCover(ImageView cover, GraphicItemModel model) {
        if (model == null) {
            cover.setImageBitmap(null);
        } else {
            Bitmap bitmap = ThumbUtils.loadView(cover.getContext(), model.getCover());
            cover.setImageBitmap(bitmap);
        }
    }

    public static void setDocsCover(Activity context, @IdRes int viewId, GraphicItemModel doc) {
        setDocsCover(((ImageView) context.findViewById(viewId)), doc);
    }

    public static void setDocsCover(View context, int viewId, GraphicItemModel doc) {
        setDocsCover(((ImageView) context.findViewById(viewId)), doc);
    }

    /**
     * With a null folder it returns every folder item from the folder data manager; with any
     * folder it returns a new empty list.
     */
    private List<FolderItemModel> loadDirsList(FolderItemModel folder) {
        if (folder != null) {
            return new ArrayList<>();
        }
        return CoreDataManager.getInstance().getFolderDataManager().getItems();
    }

    /**
     * Walks every graphic item once. With a null folder it keeps items that have no folder;
     * otherwise it keeps items whose folder id equals the given one. For folder id 7, an item in
     * folder 7 is kept, but one in folder 3 or in no folder is not.
     */
    private List<GraphicItemModel> loadDocsList(FolderItemModel folder) {
        GraphicDataManager gdm = CoreDataManager.getInstance().getGraphicDataManager();
        List<GraphicItemModel> models = new ArrayList<>();
        for (GraphicItemModel item : gdm.getItems()) {
            if (folder == null) {
                if (item.getFolder() == null) {
                    models.add(item);
                }
            } else if (item.getFolder() != null && item.getFolder().getId() == folder.getId()) {
                models.add(item);
            }

        }
        return models;
    }
}
