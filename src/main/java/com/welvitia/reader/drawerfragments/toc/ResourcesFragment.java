/*
 * Lists an EPUB's resources in a drawer tab, or shows an HTML resource index in a WebView when the
 * fragment arguments carry "toc_resource_url". onCreateView finds both views, and onResume chooses
 * which one is filled. Links tapped in the WebView go through overrideUrlLoading, which either
 * opens a resource popup or jumps to a page on the hosting EPUBReaderActivity. The static helpers
 * build list rows and load resource icons with Picasso; they take the activity or manager as
 * parameters, so they need no fragment instance.
 */
package com.welvitia.reader.drawerfragments.toc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.DrawerConsultationController;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.ToolbarConsultationWrapper;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.utils.ControlUriUtils;
import com.squareup.picasso.Picasso;

import rx.functions.Action1;

public class ResourcesFragment extends Fragment {

    /**
     * Both views are set in onCreateView. onResume uses them without null checks and relies on the
     * fragment lifecycle calling onCreateView first.
     */
    private ListView tocLstView;
    private WebView tocWebview;

    public ResourcesFragment() {
    }

    /**
     * Waits for the book's EPUBManager through EpubManagerCache and sets the icon once it arrives.
     * The imageView null check runs at delivery time. A null result from find takes the clearing
     * path of the overload below.
     */
    public static void setResourceIcon(final ImageView imageView, String book_id, final String resource_id) {
        EpubManagerCache.observable(book_id)
                .subscribe(new Action1<EPUBManager>() {
                    @Override
                    public void call(EPUBManager epubManager) {
                        EPUBRessource resource = EPUBRessource.find(epubManager, resource_id);
                        if (imageView != null)
                            setResourceIcon(imageView, resource, epubManager);
                    }
                });
    }

    /**
     * Synchronous counterpart of the lookup above: it reads the cached manager directly instead of
     * subscribing to the observable.
     */
    public static EPUBRessource getResourceResource(String book_id, String resource_id) {
        return EPUBRessource.find(EpubManagerCache.get(book_id), resource_id);
    }

    /**
     * A null resource or a null type clears the view and returns. Types not listed below
     * clear the image.
     */
    public static void setResourceIcon(ImageView imageView, EPUBRessource resource, EPUBManager manager) {
        // Cancelling the pending Picasso request stops an earlier load from landing in this view
        // after it is cleared, which matters when list rows are recycled.
        if (resource == null || resource.getType() == null) {
            if (imageView != null) {
                Picasso.with(imageView.getContext()).cancelRequest(imageView);
                imageView.setImageBitmap(null);
            }
            return;
        }
        switch (resource.getType()) {
            // An image uses its own file as the icon, while a ud resource uses the file named by
            // vignette. getResourceFile resolves both paths against the manager.
            case image:
                Picasso.with(imageView.getContext()).load(EPUBRessource.getResourceFile(manager, resource.href)).into(imageView);
                break;
            case ud:
                Picasso.with(imageView.getContext()).load(EPUBRessource.getResourceFile(manager, resource.vignette)).into(imageView);
                break;
            // These four types show a bundled drawable chosen from type and nature rather than
            // from the file's content.
            case html:
            case pdf:
            case audio:
            case video:
                Picasso.with(imageView.getContext()).load(getResourceTypeIcon(resource.getType(), resource.getNature())).into(imageView);
                break;
            default:
                imageView.setImageBitmap(null);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing argument bundle or a missing key leaves resource_url null, which selects the
        // native list.
        String resource_url = null;
        Bundle args = getArguments();
        if (args != null)
            resource_url = args.getString("toc_resource_url");
        if (resource_url == null) {
            // A new adapter is set on every resume, so the list is rebuilt from the manager's
            // current resources each time the tab is shown.
            tocLstView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    // Returns 0 when either the resource container or its list is null, so the
                    // list renders empty. getItem relies on getCount having passed these checks.
                    return getEPUBManager().getEpubRessources() == null ? 0 : getEPUBManager().getEpubRessources()
                            .ressources == null ?
                            0 : getEPUBManager().getEpubRessources().ressources.size();
                }

                @Override
                public EPUBRessource getItem(int position) {
                    return getEPUBManager().getEpubRessources().ressources.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Rows are built by the static helper, which uses the hosting activity for
                    // page numbers and popups.
                    return getResourceItemView(getEPUBReaderActivity(), getItem(position), convertView, parent);
                }
            });
            tocWebview.setVisibility(View.GONE);
            tocLstView.setVisibility(View.VISIBLE);
        } else {
            tocWebview.loadUrl(String.format("file:///%s", resource_url));
        }
    }

    /**
     * Maps a type, and for html also a nature, to a bundled drawable. Types outside the listed
     * cases get the generic resources toolbox icon.
     */
    public static int getResourceTypeIcon(EPUBRessource.Type type, EPUBRessource.Nature nature) {
        switch (type) {
            case audio:
                return com.welvitia.hereaderepubv2.R.drawable.icon_resource_audio_preview;
            case html:
                switch (nature) {
                    case animation:
                        return com.welvitia.hereaderepubv2.R.drawable.ressource_icon_animation;
                    case exercice:
                        return com.welvitia.hereaderepubv2.R.drawable.icon_resource_exercise_preview;
                    case other:
                        return com.welvitia.hereaderepubv2.R.drawable.ressource_icon_html;
                }
            case pdf:
                return com.welvitia.hereaderepubv2.R.drawable.icon_resource_pdf_preview;
            case video:
                return com.welvitia.hereaderepubv2.R.drawable.icon_resource_video_preview;
            default:
                return com.welvitia.hereaderepubv2.R.drawable.ic_toolbox_resources_normal;
        }
    }

    /**
     * Returning true tells the WebView not to load the link; false lets the client fall back to
     * default handling. Nothing is intercepted when the host is not an EPUBReaderActivity or when
     * the link equals the current URL.
     */
    private boolean overrideUrlLoading(Uri currentUrl, Uri newUrl) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof EPUBReaderActivity) {
            EPUBReaderActivity epubReaderActivity = (EPUBReaderActivity) activity;
            String spineToc = epubReaderActivity.epubManager.getPagesBaseDir();
            if (!newUrl.equals(currentUrl)) {
                // Links with the ene scheme are control URIs. Only the open-resource action is
                // handled; any other action ends in false.
                if ("ene".equalsIgnoreCase(newUrl.getScheme())) {
                    ControlUriUtils.Info parse = ControlUriUtils.parse(newUrl);
                    if (parse != null && ControlUriUtils.Action.OPEN_RESOURCE.equals(parse.action)) {
                        // find may return null, in which case showResource does nothing, yet the
                        // link still counts as handled.
                        showResource(epubReaderActivity, EPUBRessource.find(getEPUBManager(), parse.resourceID));
                        return true;
                    }
                } else { // try to open the page matching the link's last path segment
                    // The page is matched on the link's file name alone, so a URL ending in
                    // chapter3.xhtml is looked up as "chapter3.xhtml". A result of -1 means no
                    // spine item has that href.
                    String href = newUrl.getLastPathSegment();
                    int page = epubReaderActivity.epubManager.getEpubPackageDocument().getPageNumberFromItemHref(
                            href);
                    if (page != -1) {
                        // The drawers are closed before the jump so that the target page is
                        // visible.
                        DrawerConsultationController.closeAllDrawer();
                        epubReaderActivity.gotoPage(page);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_toc_tabs_resources, container, false);
        tocWebview = ButterKnife.findById(result, R.id.toc_resource_webview);
        if (tocWebview != null) {
            tocWebview.setBackgroundColor(Color.TRANSPARENT);

            tocWebview.getSettings().setJavaScriptEnabled(true);

            tocWebview.getSettings().setSupportZoom(false);

            tocWebview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            tocWebview.setScrollbarFadingEnabled(true);

            // Both overloads are overridden because WebView calls the String form on older
            // platforms and the WebResourceRequest form from API 24 on. Each one asks
            // overrideUrlLoading first and defers to the default client only when it returns
            // false.
            tocWebview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                    return overrideUrlLoading(Uri.parse(view.getUrl()), Uri.parse(newUrl)) || super
                            .shouldOverrideUrlLoading(view, newUrl);
                }

                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri newUrl = request.getUrl();
                    return overrideUrlLoading(Uri.parse(view.getUrl()), newUrl) || super.shouldOverrideUrlLoading
                            (view, request);
                }
            });
        }
        tocLstView = (ListView) result.findViewById(R.id.toc_resources_list);
        return result;
    }

    /**
     * Requires getActivity to be a non-null EPUBReaderActivity; the cast or the field access fails
     * otherwise.
     */
    private EPUBManager getEPUBManager() {
        return getEPUBReaderActivity().epubManager;
    }

    /**
     * Reuses the recycled row when one is given, otherwise inflates item_search_result without
     * attaching it. The click listener is replaced on each bind, so a recycled row opens the
     * resource it now shows. The title adds 1 to the page index: a resource whose getPage returns
     * 4 reads "P 5 - " followed by its titre.
     */
    public static View getResourceItemView(final EPUBReaderActivity epubReaderActivity, final EPUBRessource resource, View result, ViewGroup parent) {
        if (result == null)
            result = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
        setResourceIcon((ImageView) result.findViewById(R.id.search_result_preview_image), epubReaderActivity,
                resource);
        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolbarConsultationWrapper.clearAllCheckedBtn();
                showResource(epubReaderActivity, resource);
            }
        });
        ((TextView) result.findViewById(R.id.toolbox_panel_title)).setText("P " + (resource.getPage
                (epubReaderActivity.getEpubManager()) + 1) + " - " + resource.titre);
        return result;
    }

    private EPUBReaderActivity getEPUBReaderActivity() {
        return (EPUBReaderActivity) getActivity();
    }

    /**
     * Convenience overload that takes the manager from the activity.
     */
    public static void setResourceIcon(ImageView imageView, EPUBReaderActivity epubReaderActivity, EPUBRessource resource) {
        setResourceIcon(imageView, resource, epubReaderActivity.getEpubManager());
    }

    /**
     * A null resource, for example from a failed lookup, is ignored without opening a popup.
     */
    public static void showResource(final EPUBReaderActivity epubReaderActivity, EPUBRessource resource) {
        if (resource == null) return;
        epubReaderActivity.showPopup(resource);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}
