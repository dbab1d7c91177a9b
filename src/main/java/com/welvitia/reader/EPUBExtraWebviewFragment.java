/*
 * Shows one extra page of the reader in a WebView inside a fragment hosted by EPUBReaderActivity,
 * with a row of page cursors, a close button and a favorite button. create() stores the page index
 * and page count in the arguments, onCreate reads them back, and onCreateView builds the cursors
 * and then calls setUp with the container the activity's extraWebviewManager returns for that
 * index. setUp configures the WebView, wires the buttons to the container's resource, then picks
 * an HTML template by container type and loads the result. onStop blanks the WebView.
 */
package com.welvitia.reader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.EPUBPageInfo;
import com.welvitia.EPUB.EPUBWebviewContainer;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.EPUB.parser.EPUBSpineItemref;
import com.welvitia.custome.widget.CheckableImageButton;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.utils.FileUtils;

/**
 * Local Fragment Display Some extra WebView contents
 */
public class EPUBExtraWebviewFragment extends Fragment {

    private final static String ARG_PAGE = "page";
    private final static String ARG_TOTAL = "total";
    private int pageNumber;
    private int totalPages;

    private WebView extraWebView;
    private ImageButton extraBtnClose;
    private CheckableImageButton extraBtnCompare;
    private View extraBtnAddFavorit;

    // caller activity
    private EPUBReaderActivity activity;
    private BookmarkController bookmarkController;

    /**
     * Factory the fragment must be built through, since onCreate reads both values from the
     * arguments and getArguments() would otherwise be null.
     */
    public static EPUBExtraWebviewFragment create(int pageNumber, int total) {
        EPUBExtraWebviewFragment fragment = new EPUBExtraWebviewFragment();

        final Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        args.putInt(ARG_TOTAL, total);
        fragment.setArguments(args);
        // Not retained, so a configuration change rebuilds the fragment from these arguments.
        fragment.setRetainInstance(false);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // pageNumber is both the highlighted cursor index and the index passed to getExtraWebview.
        pageNumber = getArguments().getInt(ARG_PAGE);
        totalPages = getArguments().getInt(ARG_TOTAL);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        final ViewGroup rootview = (ViewGroup) inflater.inflate(
                R.layout.fragment_extrawebview, container, false);

        extraWebView = (WebView) rootview.findViewById(R.id.fragment_extrawebview);
        extraBtnClose = (ImageButton) rootview.findViewById(R.id.tb_resource_close);
        extraBtnAddFavorit = rootview.findViewById(R.id.tb_resource_add_favorite);

        // The host must be an EPUBReaderActivity or this cast throws; activity must be set before
        // setUp, which reads epubManager and extraWebviewManager from it.
        activity = (EPUBReaderActivity) getActivity();
        bookmarkController = new BookmarkController((AppCompatActivity) getActivity(), activity.epubManager);

        // Cursors appear only when more than one page exists. With totalPages 3 and pageNumber 1,
        // three cursors are added, the second gets pager_cursor_on, and tapping the third calls
        // gotoPageExtraWebView(2).
        if (totalPages > 1) {
            // Inflate all the view to pager cursor tab !
            LinearLayout indicatorContainer = (LinearLayout) rootview.findViewById(R.id.fragment_extra_pager);
            int i = 0;
            while (i < totalPages) {

                final View view = inflater.inflate(R.layout.fragment_extrawebview_pager_cursor, null);
                // Copied into a final local so each click listener keeps its own index rather than
                // the loop counter.
                final int position = i;

                if (i == pageNumber) {
                    // set image View as 'ON'
                    view.setBackgroundResource(R.drawable.pager_cursor_on);
                }
                // Sizes and margins are raw pixel values, not density-scaled.
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(48, 48);
                params.setMargins(10, 0, 10, 0);
                view.setLayoutParams(params);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        activity.gotoPageExtraWebView(position);
                    }
                });

                indicatorContainer.addView(view);
                i++;
            }
        }
        // Runs after the views and bookmarkController exist, because setUp uses both.
        setUp(activity.extraWebviewManager.getExtraWebview(pageNumber));

        return rootview;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStop() {
        // Replacing the page with about:blank unloads its scripts and media when the fragment
        // stops.
        extraWebView.loadUrl("about:blank");
        super.onStop();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUp(final EPUBWebviewContainer epubWebviewContainer) {

        final String baseDir = activity.epubManager.getPagesBaseDir();
        String page = epubWebviewContainer.getHtml();

        try {

            extraWebView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            extraWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            extraWebView.setScrollbarFadingEnabled(false);
            extraWebView.getSettings().setAllowFileAccess(true);
            extraWebView.getSettings().setAllowContentAccess(true);
            // These file-URL access settings exist only from API 16, so older devices keep the
            // defaults.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                extraWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                extraWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                extraWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            extraWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            extraWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Hardware layer on API 19 and above, software layer below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                extraWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                extraWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            extraWebView.getSettings().setJavaScriptEnabled(true);
            extraWebView.getSettings().setLoadWithOverviewMode(true);
            extraWebView.getSettings().setSupportZoom(true);
            extraWebView.getSettings().setBuiltInZoomControls(true);
            extraWebView.getSettings().setDisplayZoomControls(false);

            // Enable database
            extraWebView.getSettings().setDatabaseEnabled(true);
            extraWebView.getSettings().setDomStorageEnabled(true);
            // Database files go under the app's files directory, in a folder named after the
            // package.
            extraWebView.getSettings().setDatabasePath(activity.getFilesDir().getPath() + "/" + activity.getPackageName() + "/databases/");

            final EPUBWebView.JavaScriptInterface jsi = new EPUBWebView.JavaScriptInterface(activity, activity.epubManager);
            // Page scripts reach the interface through the global name JSInterface.
            extraWebView.addJavascriptInterface(jsi, "JSInterface");

            extraWebView.setWebViewClient(new ExtraWebView());
            // Page console output is forwarded to logcat with its line number and source.
            extraWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onConsoleMessage(final String message, final int lineNumber, final String sourceID) {
                    Log.d("EPUBExtraWebviewFragment -- CONSOLE", message + " -- From line "
                            + lineNumber + " of "
                            + sourceID);
                }
            });

            // The layout holds no compare button, so extraBtnCompare stays null.
            if (epubWebviewContainer.getEpubResource() == null) {
                if (extraBtnCompare != null) {
                    extraBtnCompare.setVisibility(View.GONE);
                    extraBtnCompare.setOnClickListener(null);
                }
                extraBtnAddFavorit.setVisibility(View.GONE);
            } else {

                final EPUBRessource ressource = epubWebviewContainer.getEpubResource();
                extraBtnAddFavorit.setVisibility(View.VISIBLE);

                //update current bookmark pane resource
                bookmarkController.setCurrentResource(ressource);
                extraBtnAddFavorit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On confirmation the cart count for the book's EAN is refreshed, then the
                        // favorite button state is toggled; a cancel does nothing.
                        bookmarkController.showAddResourceFavoriDialog(new OnToolbarCheckedCallback() {
                            @Override
                            public void onChecked(View view) {

                                ToolbarConsultationWrapper.refreshCartTableItemCount(activity.getEpubManager().getEpub().getEAN());// to refresh cart

                                bookmarkController.toggleResourceBookmarked(extraBtnAddFavorit);
                            }

                            @Override
                            public void onUnChecked(View view) {

                            }
                        });
                    }
                });

                if (extraBtnCompare != null) {
                    extraBtnCompare.setVisibility(View.VISIBLE);
                    extraBtnCompare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (activity.getComparatorPopupController() != null) {
                                // Checked shows the comparator popup for this resource, anchored
                                // to the resource toolbar; unchecked hides it; no controller means
                                // no action.
                                if (extraBtnCompare.isChecked()) {
                                    activity.getComparatorPopupController().setToggleButton(getView().findViewById(R.id.popup_resource_toolbar));
                                    activity.getComparatorPopupController().setCurrentResource(epubWebviewContainer.getEpubResource());
                                    activity.getComparatorPopupController().show();
                                } else {
                                    activity.getComparatorPopupController().hide();
                                }
                            }
                        }
                    });
                }

                // Called once during setup with the favorite view, outside any click.
                bookmarkController.toggleResourceBookmarked(extraBtnAddFavorit);
            }
            // A touch listener instead of a click listener: it consumes every event by returning
            // true and closes the extra view only on ACTION_UP.
            extraBtnClose.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        activity.removeExtraWebView();
                    }
                    return true;
                }
            });

            // Stays null for every template type except HTML, which builds its content itself.
            String htmlContent = null;

            String templateFilename;
            // Relative URLs in the loaded HTML resolve against the pages directory.
            final String baseUrl = "file:///" + baseDir;

            // The four image and overlay types only choose an asset template; HTML builds complete
            // content; any other type returns without loading anything.
            switch (epubWebviewContainer.getType()) {
                case ZOOM_IMAGE:
                    templateFilename = "zoom_image.html";
                    break;
                case ANALYSE_IMAGE:
                    templateFilename = "analyse_images.html";
                    break;
                case CALQUES:
                    templateFilename = "calques.html";
                    break;
                case PLANS:
                    templateFilename = "plans.html";
                    break;
                case HTML:
                    // The container's size is the fallback; when the page file parses, its own
                    // width and height replace it.
                    float planPageContentWidth = epubWebviewContainer.getWidth();
                    float planPageContentHeight = epubWebviewContainer.getHeight();
                    // set predefined value
                    EPUBPageInfo epubPageInfo = new EPUBPageInfo(baseDir + page, false);
                    if (epubPageInfo.parsed) {
                        planPageContentWidth = epubPageInfo.getWidth();
                        planPageContentHeight = epubPageInfo.getHeight();
                    }

                    // With a wide viewport plus overview mode and zoom, the page is laid out at
                    // its own width and scaled to fit.
                    extraWebView.getSettings().setUseWideViewPort(true);


                    if (epubWebviewContainer.isWithAnnotation()) {
                        int pageNum = epubWebviewContainer.getPage();
                        // A single page is wrapped in an iframe of its absolute file; otherwise a
                        // left-spread page is built and the width is doubled before adapting to
                        // the viewport.
                        if (epubWebviewContainer.isSinglePage()) {
                            EPUBManager epubManager = activity.getEpubManager();
                            String filePath = epubManager.getAbsolutePagePath(pageNum);
                            String baseFilePath = epubManager.getRelativePagePath(pageNum);
                            page = EPUBSingleFragment.constructIframe(true, new EPUBPageInfo(filePath, false), baseFilePath, pageNum);
                        } else {
                            page = EPUBSingleFragment.constructPageWebContent(true, EPUBSpineItemref.EPUBPageSpread.page_spread_left, activity.getEpubManager(), epubWebviewContainer.getPage());
                            planPageContentWidth = planPageContentWidth * 2;
                        }
                        // Annotations come from the manager for the container's page number and
                        // are passed together with the page into epub_page.html.
                        final String annotationsContent = EPUBSingleFragment.generateAnnotationsContent(activity.getEpubManager(), pageNum);
                        final String adaptedContent = EPUBSingleFragment.adaptContentToViewport(activity, "epub_page.html", planPageContentWidth, planPageContentHeight, page, annotationsContent);

                        htmlContent = adaptedContent;
                        templateFilename = "epub_page.html";
                    } else {
                        templateFilename = "popup.html";

                        // The "#override=false" fragment is appended to the page URL inside the
                        // iframe.
                        page = "<iframe scrollbar=\"false\" width=\"100%\" height=\"100%\" src=\""
                                + page + "#override=false\" style=\"margin:0;padding:0;border:0;\"></iframe>";

                        htmlContent = EPUBSingleFragment.adaptContentToViewport(activity, "popup.html", planPageContentWidth, planPageContentHeight, page);
                    }

                    break;
                default:
                    return;
            }
            // Only the non-HTML types reach here with null; their template is read from assets and
            // the page string fills its format placeholder.
            if (htmlContent == null) {
                final String template = FileUtils.readFromFile(templateFilename, getActivity().getAssets());
                htmlContent = String.format(template, page);
            }
            extraWebView.loadDataWithBaseURL(baseUrl, htmlContent, "text/html", "UTF-8", null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Both overloads of shouldOverrideUrlLoading return false, so links open inside this WebView;
     * the API 24 overload receives a request object.
     */
    public static class ExtraWebView extends WebViewClient {
        @Override
        public void onLoadResource(final WebView view, final String url) {

        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Return false to let the WebView load the url itself
            return false;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            return false;
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {

        }

    }
}
