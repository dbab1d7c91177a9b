/*
 * Shows the connected user's downloaded, unexpired EPUBs as a grid of covers and reports a tapped
 * book to the select listener. Each resume starts an AsyncTask that reads the user and EPUB tables
 * off the main thread. Back on the main thread it hides the loading view, installs a new adapter
 * and binds clicks to the same loaded list. The filter is applied during loading, and the listener
 * is read at click time, so both should be set before the fragment resumes. Inside the reader
 * activity, the book currently open is left out.
 */
package com.welvitia.reader.drawerfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.db.UserEPUBTable;
import com.welvitia.db.UserTable;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.annotations.panel.PanelController;
import com.welvitia.reader.annotations.panel.fragment.AbstractPanelFragment;
import com.welvitia.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ManuelSelectorFragment extends AbstractPanelFragment {

    private GridView epubGridView;
    private TextView emptyTextView;


    private EpubFilterListener filterListener;

    private OnEpubSelectListener selectListener;
    /**
     * Starts empty, so the empty view shows blank text until the host sets one.
     */
    private String emptyText = "";


    public static ManuelSelectorFragment newOnstance() {
        return new ManuelSelectorFragment();
    }

    @Override
    public void onStart() {
        // Assigned before super.onStart(), so the inherited width already holds the drawer-width
        // dimension when the base onStart runs.
        panelWidth = (int) getResources().getDimension(R.dimen.cartable_drawer_width);
        super.onStart();
    }

    /**
     * Before the view exists the text is only stored; onViewCreated applies it.
     */
    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
        if (this.emptyTextView != null) {
            this.emptyTextView.setText(emptyText);
        }
    }

    public void setSelectListener(OnEpubSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setFilterListener(EpubFilterListener filterListener) {
        this.filterListener = filterListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.fragment_select_manuel_grid, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        epubGridView = ButterKnife.findById(view, R.id.downloaded_epub_grid);
        emptyTextView = ButterKnife.findById(view, R.id.empty_text);
        emptyTextView.setText(emptyText);
        // The grid shows this text view instead of items whenever its adapter is empty.
        epubGridView.setEmptyView(emptyTextView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so downloads or license changes since the last visit appear.
        setAdapters();
    }

    private class EpubAdapter extends BaseAdapter {
        private final List<EPUBInfo> epubList;

        public EpubAdapter(List<EPUBInfo> epubList) {

            // Copies into an unmodifiable list, so the grid is not affected by later changes to
            // the loaded list.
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
            if (view == null) {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_switch_epub, viewGroup, false);
            }
            // Uses the same cover rule as EPUBSelectionFragment.setEpubCover: no path or an "svg"
            // path leaves the cover empty, and any other path is decoded at the popup cover size.
            ImageView cover = ButterKnife.findById(view, R.id.cover);
            EPUBInfo epub = getItem(i);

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
            return view;
        }
    }

    private void setAdapters() {

        new AsyncTask<Void, Integer, List<EPUBInfo>>() {

            @Override
            protected void onPreExecute() {
                // The view can be gone if the fragment was torn down before the task ran, so each
                // view access is null-checked.
                if (getView() != null) {
                    getView().findViewById(R.id.loading).setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onPostExecute(final List<EPUBInfo> epubInfos) {
                if (getView() != null) {
                    getView().findViewById(R.id.loading).setVisibility(View.GONE);
                }

                // Null until onViewCreated. Without a grid, the loaded list is simply dropped.
                if (epubGridView != null) {
                    epubGridView.setAdapter(new EpubAdapter(epubInfos));
                    epubGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The adapter holds a copy of epubInfos in the same order, so a
                            // clicked position maps to the same book in both.
                            EPUBInfo epub = epubInfos.get(i);
                            if (selectListener != null) {
                                selectListener.onSelect(epub);
                            }
                        }
                    });
                }
            }


            @Override
            protected List<EPUBInfo> doInBackground(Void... params) {
                return loadEpubList();
            }
        }.execute();
    }

    /**
     * Runs on the background thread. It reads the connected user's UID and closes the user table
     * before opening the EPUB table. It then keeps each of that user's books whose license has not
     * expired and whose download flag is TRUE. The null test comes first, so a null flag is
     * skipped instead of being unboxed.
     */
    private List<EPUBInfo> loadEpubList() {
        Context c = Application.getContext();
        UserTable userTable = new UserTable(c);
        UserEPUBTable userEpub = new UserEPUBTable(c);
        userTable.open();
        String UIDUser = userTable.getConnected().UIDUser;

        userTable.close();
        userEpub.open();
        List<EPUBInfo> epubList = new ArrayList<>();
        for (EPUBInfo epub : userEpub.listByUser(UIDUser)) {
            if (!epub.isLicenseExpired() && epub.isDownloaded() != null && epub.isDownloaded()) {
                //inside the reader, skip the EPUB that is currently open
                if (getActivity() instanceof EPUBReaderActivity) {
                    // The open book is matched by EAN: if the reader shows EAN X, the entry with
                    // EAN X is skipped and every other one goes on to the filter.
                    String coruantEpubEAN = ((EPUBReaderActivity) getActivity()).getEpubManager().getEpub().getEAN();
                    if (!epub.getEAN().equals(coruantEpubEAN)
                            && (filterListener == null || filterListener.onFiltre(epub))) {
                        epubList.add(epub);
                    }
                } else {
                    // Reached outside the reader, and also when getActivity() returns null and the
                    // instanceof test fails. Only the filter decides here, and with no filter
                    // every kept book is listed.
                    if (filterListener == null) {
                        epubList.add(epub);
                    } else if (filterListener.onFiltre(epub)) {
                        epubList.add(epub);
                    }
                }

            }
        }
        userEpub.close();
        return epubList;
    }

    /**
     * Returns true to keep a book in the list. Called on the background loading thread.
     */
    public interface EpubFilterListener {
        public boolean onFiltre(EPUBInfo epub);
    }

    @Override
    protected <T extends PanelController> T getController() {
        return null;
    }

    /**
     * Called on the main thread from the grid's click listener with the tapped book.
     */
    public interface OnEpubSelectListener {
        public void onSelect(EPUBInfo epub);

    }
}
