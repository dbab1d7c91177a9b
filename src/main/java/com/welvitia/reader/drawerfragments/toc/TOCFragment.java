/*
 * Shows the book's table of contents in one of two ways: as an HTML page in a WebView when the
 * arguments carry "toc_url", or as a list of page thumbnails built from the spine.
 * onActivityCreated caches the activity, its EPUBManager and both views. onResume then chooses
 * which view is visible and filled, and setCurrentPage highlights the current page in whichever
 * view is showing. Taps in either view go to a page through EPUBReaderActivity.gotoPage, and
 * onDestroy lets the adapter clear its thumbnail queue.
 */
package com.welvitia.reader.drawerfragments.toc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.parser.EPUBSpineItemref;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.DrawerConsultationController;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.ToolbarConsultationWrapper;
import com.welvitia.utils.ThumbUtils;

import java.util.List;
import java.util.Locale;

public class TOCFragment extends Fragment {

    private WebView tocWebview;
    private ListView tocListView;
    /**
     * Taken from the activity in onActivityCreated; the later methods assume it is set.
     */
    private EPUBManager manager;

    private EPUBReaderActivity mActivity;

    /**
     * Created on each resume in list mode and kept so that onDestroy can clear its thumbnail
     * queue.
     */
    private TOCAdapter mAdapter;
    /**
     * Keeps the last value read, because a resume without arguments does not reset it.
     */
    private String mTocUrl;
    /**
     * Boxed so that null means no page has been set yet. The value is kept so that onPageFinished
     * can apply it again once the HTML table of contents has loaded.
     */
    private Integer currentPage;

    public TOCFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_toc_tabs_toc, container, false);
        return result;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (EPUBReaderActivity) getActivity();
        manager = mActivity.epubManager;
        tocWebview = (WebView) mActivity.findViewById(R.id.toc_webview);
        tocListView = (ListView) mActivity.findViewById(R.id.toc_list);
        // Either view may be absent from the layout, so every later use checks for null.
        if (tocWebview != null) {
            tocWebview.setBackgroundColor(Color.TRANSPARENT);

            tocWebview.getSettings().setJavaScriptEnabled(true);

            tocWebview.getSettings().setSupportZoom(false);

            tocWebview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            tocWebview.setScrollbarFadingEnabled(true);

            tocWebview.setWebViewClient(new TocWebView());
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle args = getArguments();
        if (args != null)
            mTocUrl = args.getString("toc_url");

        if (mTocUrl != null) {
            if (tocListView != null)
                tocListView.setVisibility(View.GONE);
            if (tocWebview != null) {
                tocWebview.setVisibility(View.VISIBLE);
                String tocUrl = String.format("file:///%s", mTocUrl);
                tocWebview.loadUrl(tocUrl);
            }
        } else {
            if (tocListView != null) {
                tocListView.setVisibility(View.VISIBLE);
                mAdapter = new TOCAdapter(mActivity, manager);
                tocListView.setAdapter(mAdapter);
            }
            if (tocWebview != null)
                tocWebview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {

        // The adapter exists only if list mode was used; its queue is cleared before the fragment
        // goes away.
        if (mAdapter != null)
            mAdapter.onActivityDestroyed();

        super.onDestroy();
    }

    public void setCurrentPage(int position) {
        currentPage = position;
        setCurrentPage();
    }

    /**
     * In the WebView, the current page's relative path is passed to the page script's
     * toc.focusOnItem. In the list, the row index equals the page index because the adapter has
     * one row per spine item. runOnUiThread runs the load at once when already on the UI thread
     * and posts it otherwise.
     */
    private void setCurrentPage() {
        if (currentPage != null) {
            if (tocWebview != null && tocWebview.getVisibility() == View.VISIBLE) {
                final String href = manager.getRelativePagePath(currentPage);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The href is escaped so that characters such as a single quote cannot end
                        // the JavaScript string literal.
                        tocWebview.loadUrl("javascript:toc.focusOnItem('" + jsEscape(String.valueOf(href)) + "')");
                    }
                });
            } else if (tocListView != null)
                tocListView.setSelection(currentPage);
        }
    }

    private static String jsEscape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c))
                sb.append(c);
            else
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
        }
        return sb.toString();
    }

    private class TocWebView extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links inside the book's pages directory are mapped to a page. The part of the URL
            // after that directory, such as "text/p7.xhtml", is looked up in the spine; -1 means
            // no match, and default handling then applies. A reload of the current URL is never
            // intercepted.
            String toc = mActivity.epubManager.getPagesBaseDir();
            if (!url.equals(view.getUrl()) && url.contains(toc)) { //Lien de l'article
                String href = url.substring(url.indexOf(toc) + toc.length());
                int spinePosition = mActivity.epubManager.getEpubPackageDocument().getPageNumberFromItemHref(href);
                if (spinePosition != -1) {
                    DrawerConsultationController.closeAllDrawer();
                    mActivity.gotoPage(spinePosition);
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Applies the stored page again once the TOC page and its script have loaded, since a
            // focus call made earlier would reach a page that was still loading.
            setCurrentPage();
        }

    }

    /**
     * One row per spine item, where the row position is the page index passed to gotoPage.
     * ThumbUtils receives this adapter as its callback, and imageLoaded writes a delivered
     * thumbnail into the ImageView that comes with it.
     */
    private class TOCAdapter extends BaseAdapter implements ThumbUtils.HTMLToBitmapInterface {

        private LayoutInflater inflater;
        private ThumbUtils thumbUtils;
        private List<EPUBSpineItemref> spine;

        public TOCAdapter(EPUBReaderActivity activity, EPUBManager manager) {
            thumbUtils = new ThumbUtils(activity, this, manager);
            inflater = LayoutInflater.from(activity.getApplicationContext());
            spine = manager.getEpubPackageDocument().getSpineItems();
        }

        @Override
        public int getCount() {
            return spine.size();
        }

        @Override
        public String getItem(int i) {
            return spine.get(i).idref;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pageNb, View layout, ViewGroup viewGroup) {

            ViewHolder viewHolder;

            if (layout == null) {
                viewHolder = new ViewHolder();
                // Inflated without a parent. The ViewHolder tag saves the view lookups when the
                // list hands the row back for reuse.
                layout = inflater.inflate(R.layout.fragment_toc_tabs_toc_list_item, null);
                viewHolder.cover = (ImageView) layout.findViewById(R.id.toc_list_cover);
                viewHolder.page = (TextView) layout.findViewById(R.id.toc_list_page);
                layout.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) layout.getTag();

            // getThumb also receives the target view, so a thumbnail produced later can reach it
            // through imageLoaded. The label is one-based: position 0 reads "Page 1".
            viewHolder.cover.setImageBitmap(thumbUtils.getThumb(pageNb, viewHolder.cover));
            viewHolder.page.setText("Page " + (pageNb + 1));
            // The listener is rebound on every call so that a recycled row opens its current
            // position.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToolbarConsultationWrapper.clearAllCheckedBtn();
                    mActivity.gotoPage(pageNb);
                }
            });

            return layout;
        }

        @Override
        public void imageLoaded(Bitmap thumbnail, ImageView imgView) {
            imgView.setImageBitmap(thumbnail);
        }

        private class ViewHolder {

            public ImageView cover;
            public TextView page;

        }

        @Override
        public void onActivityDestroyed() {
            thumbUtils.clearQueue();
        }

    }
}
