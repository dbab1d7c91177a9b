/*
 * Renders one EPUB reader page, or a two-page spread, inside a WebView and overlays annotation hit
 * areas on it. Once the WebView has been measured in a pre-draw listener, a background task
 * resolves the real page number and sizes the spread from page info. It then wraps each page in an
 * iframe with an editor overlay, adds clickable annotation divs, and fills an asset template with
 * a viewport meta tag and letterbox padding. On the UI thread it loads either that HTML or, when
 * the spread height is zero, the page file directly, then runs a repeating zoom-out loop. Page
 * loads hide the loading view and schedule a thumbnail refresh, and onDetach cancels an unfinished
 * build and releases the WebView.
 */
package com.welvitia.reader;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.EPUBPageInfo;
import com.welvitia.EPUB.parser.EPUBSpineItemref;
import com.welvitia.components.toolbar.AbstractToolbarWrapper;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.database.AnnotationController;
import com.welvitia.reader.annotations.editor.EditorModel;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.utils.DisplayUtils;
import com.welvitia.utils.FileUtils;
import com.welvitia.utils.Logger;
import com.welvitia.utils.MemoryUtils;

import java.util.List;

public class EPUBSingleFragment extends Fragment {

    /**
     * Bundle key under which create stores the page number and onCreate reads it back.
     */
    public static final String ARG_PAGE = "page";
    /**
     * Marker path for the blank half of a spread; constructIframe leaves out the editor overlay
     * when the page path equals this value.
     */
    private static final String EMPTY_PAGE = "about:blank";

    /**
     * Delay in milliseconds between zoom-out retries in zoomOutRunnable.
     */
    private static final long DELAY = 250L;
    /**
     * Wait in milliseconds after a page load before the annotation thumbnail is refreshed; each
     * load removes and re-posts the runnable, so several loads inside this window cause a single
     * refresh.
     */
    private static final long UPDATE_THUMBNAIL = 1500L;
    /**
     * Bound to the looper of the thread that constructs the fragment; the posted runnables touch
     * the WebView, so that has to be the UI thread.
     */
    private final Handler handler = new Handler();


    /**
     * Null after cleanup or onDetach; most public methods check for null and then do nothing.
     */
    private EPUBWebView webView;

    /**
     * Set in onCreateView by casting the host, so the host must be an EPUBReaderActivity.
     */
    private EPUBReaderActivity activity;

    private BuildWebviewTask buildWebviewTask;


    /**
     * Makes three unconditional zoom-out steps and scrolls to the top-left corner, then makes a
     * fourth step; if WebView reports that it zoomed, the whole pass is posted again after DELAY.
     * The loop ends when no further zoom-out is possible, and onDestroyView removes any pending
     * pass.
     */
    private final Runnable zoomOutRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the retry loop once the WebView has been released.
            if (webView == null) return;

            webView.zoomOut();
            webView.zoomOut();
            webView.zoomOut();

            webView.scrollTo(0, 0);

            boolean canzoomOut = webView.zoomOut();
            if (canzoomOut) {

                handler.postDelayed(this, DELAY);
            }
        }
    };
    /**
     * Skips the refresh while activity has not been set yet.
     */
    private Runnable updateThumbnailRunnable = new Runnable() {
        @Override
        public void run() {
            if (activity != null) {
                activity.updateAnnotationThumbnail();
            }
        }
    };

    /**
     * Set by buildWebPage when the computed spread height is 0; the page file is then loaded
     * directly instead of the generated wrapper HTML.
     */
    private boolean isLongPage = false;
    /**
     * Reference time for the load-duration log messages, taken when the fragment object is
     * constructed.
     */
    private long start = System.currentTimeMillis();

    /**
     * Releases the WebView early; after this the null-guarded methods do nothing.
     */
    public void cleanup() {
        if(webView != null) {
            MemoryUtils.cleanup(webView);
            webView = null;
        }
    }

    /**
     * Builds the page HTML off the UI thread and loads it on the UI thread. doInBackground fills
     * url and data, and onPostExecute reads them after AsyncTask has finished the background step.
     */
    class BuildWebviewTask extends AsyncTask<EPUBManager, Integer, Void> {
        private String url;
        private String data;


        @Override
        protected Void doInBackground(EPUBManager... params) {
            Log.d("EPUBReaderActivity", "buildWebview:" + mPageNumber);
            final EPUBManager epubManager = params[0];
            // Base URL used to resolve the relative iframe sources and editor images in the
            // generated HTML.
            url = "file:///" + epubManager.getPagesBaseDir();
            // buildWebPage also updates mPageNumber and isLongPage, and returns "" if building
            // fails before a result is assigned.
            data = buildWebPage(epubManager);

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d("EPUBReaderActivity", "loadWebview:" + mPageNumber);
            // For a long page, data holds the page's absolute path rather than HTML, so it is
            // loaded as a file URL.
            if (isLongPage) {
                Log.d("EPUBReaderActivity", "loadWebview-long-url:file:///" + data);
                webView.loadUrl("file:///" + data);
            } else {
                webView.loadDataWithBaseURL(url, data, "text/html", "UTF-8", null);
            }
            webView.clearCache(true);
            zoomOut();

        }
    }

    /**
     * The page number goes through the arguments bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static EPUBSingleFragment create(int pageNumber) {
        EPUBSingleFragment fragment = new EPUBSingleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Starts as the page number from the arguments; buildWebPage replaces it with
     * epubManager.getRealPageNb's result, so getPageNumber returns the resolved number after a
     * build.
     */
    private Integer mPageNumber;

    private RelativeLayout mContainer;

    /**
     * Looks up the platform's navigation bar height dimension by name; getIdentifier returns 0
     * when the resource is missing, and the method then returns 0.
     */
    private static int getNavigaitonbarHeight(Activity activity){
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int navigationBarHeight = 0;
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return navigationBarHeight;
    }

    /**
     * Overload without annotations that sizes the viewport from the reader container.
     */
    public static String adaptContentToViewport(Context context, String html, final float width, final float height, String content) {
        return adaptContentToViewport(context, html, width, height, content, null);
    }
    /**
     * Overload with an explicit device size and no annotations.
     */
    public static String adaptContentToViewport(Context context, String html, final float width, final float height, int deviceWidth, int deviceHeight, String content) {
        return adaptContentToViewport(context, html, width, height, deviceWidth, deviceHeight, content, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is expected to hold ARG_PAGE, as set by create; without arguments this
        // call would throw.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_epub_single, container, false);


        mContainer = (RelativeLayout) ButterKnife.findById(rootView, R.id.layout);

        final ViewPager.LayoutParams viewLayoutParams = (ViewPager.LayoutParams) mContainer.getLayoutParams();
        activity = (EPUBReaderActivity) getActivity();
        final EPUBManager epubManager = activity.epubManager;

        webView = (EPUBWebView) ButterKnife.findById(mContainer, R.id.epub_webview);
        webView.setActivity(activity, epubManager);
        // On each load, hides the loading overlay and restarts the thumbnail timer.
        webView.addOnPageLoadedListener(new EPUBWebView.OnPageLoadedListener() {
            @Override
            public void onPageLoaded() {

                // getView() is null once the view has been destroyed, which protects against a
                // late callback.
                if (getView() != null) {
                    getView().findViewById(R.id.epub_page_loading_view).setVisibility(View.GONE);
                }
                Log.d("EPUBReaderActivity", "EPUBSingleFragment-webView-loaded:" + (System.currentTimeMillis() - start) / 1000f + " s");

                handler.removeCallbacks(updateThumbnailRunnable);
                handler.postDelayed(updateThumbnailRunnable, UPDATE_THUMBNAIL);

            }
        });


        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

       // Pre-draw runs after layout, so the measured size is known here; the generated HTML
       // depends on it through getDeviceWidth and getDeviceHeight.
       final ViewTreeObserver vto = webView.getViewTreeObserver();

        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removing the listener right away means the build starts only once for this
                // observer.
                if (vto.isAlive()) {
                    vto.removeOnPreDrawListener(this);
                    // If cleanup ran before the first draw, no build is started.
                    if(webView == null) {
                        return true;
                    }
                    deviceWidth = webView.getMeasuredWidth();
                    deviceHeight = webView.getMeasuredHeight();

                    // buildWebview
                    buildWebviewTask = new BuildWebviewTask();
                    // The thread pool lets several fragments, such as neighbouring pages in the
                    // pager, build in parallel instead of queuing on AsyncTask's default serial
                    // executor.
                    buildWebviewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new EPUBManager[]{activity.epubManager});

                }
                return true;
            }

        });
    }

    /**
     * Runs on the background thread. Computes the spread size: for a left spread it adds the next
     * page's width and takes the taller height, so 600x800 plus 600x900 gives 1200x900. If the
     * next page fails it doubles the first page; a right spread always doubles it. Any exception
     * is printed and whatever url holds, "" if it was never assigned, is returned.
     */
    private String buildWebPage(EPUBManager epubManager) {
        String url = "";
        try {
            mPageNumber = epubManager.getRealPageNb(mPageNumber);

            final EPUBSpineItemref.EPUBPageSpread spread = epubManager.getPageSpread(mPageNumber);

            String firstPagePath = epubManager.getAbsolutePagePath(mPageNumber);
            EPUBPageInfo firstPageInfo = new EPUBPageInfo(firstPagePath, false);

            float totalWidth = 0f;
            float totalHeight = 0f;

            switch (spread) {
                case page_spread_left: {
                    try {
                        String secondPagePath = epubManager.getAbsolutePagePath(mPageNumber + 1);
                        EPUBPageInfo secondPageInfo = new EPUBPageInfo(secondPagePath, false);

                        totalWidth = firstPageInfo.getWidth() + secondPageInfo.getWidth();
                        totalHeight = Math.max(secondPageInfo.getHeight(), firstPageInfo.getHeight());
                    } catch (Exception e) {
                        totalWidth = firstPageInfo.getWidth() * 2;
                        totalHeight = firstPageInfo.getHeight();
                    }

                    break;
                }
                case page_spread_right: {
                    totalWidth = firstPageInfo.getWidth() * 2;
                    totalHeight = firstPageInfo.getHeight();

                    break;
                }
                case page_spread_no_spread:
                    totalWidth = firstPageInfo.getWidth();
                    totalHeight = firstPageInfo.getHeight();
                    break;
            }

            isLongPage = totalHeight == 0f;

            Log.d("EPUBReaderActivity", "start buildWebPageContent:" + mPageNumber + " +" + (System.currentTimeMillis() - start) / 1000f + " s");
            if (isLongPage) {
                url = firstPagePath;
            } else {
                // Reads the activity's preview flag from the background thread.
                String pageContentWeb = constructPageWebContent(activity.isPreviewEnabled(), spread, epubManager, mPageNumber);
                url = adaptContentToViewport(Application.getContext(), "epub_page.html", totalWidth, totalHeight, getDeviceWidth(), getDeviceHeight(), pageContentWeb, generateAnnotationsContent(epubManager, mPageNumber));
            }
            Log.d("EPUBReaderActivity", "fin buildWebPageContent:" + mPageNumber + " +" + (System.currentTimeMillis() - start) / 1000f + " s");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }






    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Builds the iframe markup for a page or spread. A left spread puts the page first and the
     * next page after it, or a blank iframe sized like the first page if the next page cannot be
     * read. A right spread puts a blank iframe before the page, so page 4 gives the blank
     * (numbered 5) and then page 4. No spread gives only the page, and any other value gives "".
     */
    public static String constructPageWebContent(final boolean showEditor, final EPUBSpineItemref.EPUBPageSpread spread, final EPUBManager epubManager, final int page) {
        Log.d("EPUBSingleFramgment", "WEBVIEW current page [" + page + "] spread? " + spread);

        long start = System.currentTimeMillis();
        final String firstPagePath = epubManager.getAbsolutePagePath(page);
        Log.d("EPUBReaderActivity", "constructPageWebContent:" + page + " +" + (System.currentTimeMillis() - start) / 1000f + " s");
        final EPUBPageInfo firstPageInfo = new EPUBPageInfo(firstPagePath, false);
        Log.d("EPUBReaderActivity", "EPUBPageInfo:" + page + " +" + (System.currentTimeMillis() - start) / 1000f + " s");
        String pageContent;
        pageContent = constructIframe(showEditor, firstPageInfo, epubManager.getRelativePagePath(page), page);

        Log.d("EPUBReaderActivity", "constructIframe:" + page + " +" + (System.currentTimeMillis() - start) / 1000f + " s");

        switch (spread) {
            case page_spread_left: {
                try {
                    int leftPageNb = page + 1;
                    String secondPagePath = epubManager.getAbsolutePagePath(leftPageNb);
                    EPUBPageInfo secondPageInfo = new EPUBPageInfo(secondPagePath, false);
                    pageContent += constructIframe(showEditor, secondPageInfo, epubManager.getRelativePagePath(leftPageNb), leftPageNb);
                } catch (Exception e) {
                    // The blank half reuses the first page's size so both halves of the spread
                    // match.
                    pageContent += constructIframe(showEditor, firstPageInfo, EMPTY_PAGE, page+1);

                }
                break;
            }
            case page_spread_no_spread:
                break;

            case page_spread_right: {
                int rightPageNb = (page + 1);
                final String rightIframe = constructIframe(showEditor, firstPageInfo, EMPTY_PAGE, rightPageNb);
                pageContent = rightIframe + pageContent;
                break;
            }
            default:
                pageContent = "";
        }

        return pageContent;
    }


    /**
     * Wraps the page in a div holding an iframe sized from the page info, whose src gets
     * "#override=false&android_version=<SDK level>" appended. The editor div uses the page number
     * as its id and editor/<page>.png as its background, is hidden unless showEditor is true, and
     * is left out for the blank page.
     */
    public static String constructIframe(final boolean showEditor, final EPUBPageInfo pageInfo, final String pagePath, final int page) {
        final String hidden = showEditor ? "" : "visibility: hidden;";
        final String image = "editor/" + page + ".png";
        String editorDiv = "<div class=\"editor\" id=\"" + page + "\" style=\"width: "
                + pageInfo.getWidth() + "px; height: "
                + pageInfo.getHeight() + "px; background-image: url(" + image + "); " + hidden + "\"></div>";

        final boolean isEmptyPage = EMPTY_PAGE.equals(pagePath);

        return "<div class=\"wrapper\""
                + "><iframe scrollbar=\"false\" width=" + pageInfo.getWidth() + " height=" + pageInfo.getHeight()
                + " src=\"" + pagePath + "#override=false" + "&android_version=" + Build.VERSION.SDK_INT + "\"></iframe>" + (isEmptyPage ? "" : editorDiv) + "</div>";
    }

    /**
     * Passes the toolbar height to getReaderContainerSize when the toolbar is showing and 0
     * otherwise, then uses the returned size as the device size.
     */
    public static String adaptContentToViewport(Context context, String template, float width, float height, String content, String annotationsContent) {
        final Point size = DisplayUtils.getReaderContainerSize(AbstractToolbarWrapper.isShowing()  ? Application.getContext().getResources().getDimension(R.dimen.toolbar_height) : 0);

        return adaptContentToViewport(context, template, width, height, size.x, size.y, content, annotationsContent);
    }

    /**
     * Sizes the viewport from the reader container and toolbar state in the same way as the
     * overload above.
     */
    public static String adaptContentToViewport(ActionBar actionBar, Context context, String template, float width, float height, String content, String annotationsContent) {
        final Point size = DisplayUtils.getReaderContainerSize(AbstractToolbarWrapper.isShowing() ? Application.getContext().getResources().getDimension(R.dimen.toolbar_height) : 0);

        return adaptContentToViewport(context, template, width, height, size.x, size.y, content, annotationsContent);
    }


    /**
     * Loads the page's annotation model and emits a clickable div for each clickable shape,
     * clipped to the spread width computed here in the same way as buildWebPage. Returns null when
     * the controller yields no model.
     */
    public static String generateAnnotationsContent(final EPUBManager epubManager, final int pageNumber) {
        // Get bounds...
        final EPUBSpineItemref.EPUBPageSpread spread = epubManager.getPageSpread(pageNumber);

        String firstPagePath = epubManager.getAbsolutePagePath(pageNumber);
        EPUBPageInfo firstPageInfo = new EPUBPageInfo(firstPagePath, false);
        float totalWidth = 0f;
        float totalHeight = 0f;

        switch (spread) {
            case page_spread_left: {
                try {
                    int leftPageNb = pageNumber + 1;
                    String secondPagePath = epubManager.getAbsolutePagePath(leftPageNb);
                    EPUBPageInfo secondPageInfo = new EPUBPageInfo(secondPagePath, false);

                    totalWidth = firstPageInfo.getWidth() + secondPageInfo.getWidth();
                    totalHeight = Math.max(secondPageInfo.getHeight(), firstPageInfo.getHeight());
                } catch (Exception e) {
                    totalWidth = firstPageInfo.getWidth() * 2;
                    totalHeight = firstPageInfo.getHeight();
                }

                break;
            }
            case page_spread_right: {
                totalWidth = firstPageInfo.getWidth() * 2;
                totalHeight = firstPageInfo.getHeight();

                break;
            }
            case page_spread_no_spread:
                totalWidth = firstPageInfo.getWidth();
                totalHeight = firstPageInfo.getHeight();
                break;
        }

        AnnotationController controller = new AnnotationController(null, epubManager, pageNumber);
        StringBuffer sb = new StringBuffer();
        EditorModel model = controller.loadNonscaledModel();
        if (model == null) return null;
        final List<Shape> shapes = model.getShapes();
        // The index counts every shape, including skipped ones, so data-position maps back to the
        // model's shape list.
        for (int it = 0; it < shapes.size(); it++) {
            final Shape shape = shapes.get(it);
            if (shape.isClickable()) {
                sb.append(createClickableDiv(shape, it, totalWidth, totalHeight));
            }
        }

        return sb.toString();
    }

    /**
     * Same output without clipping: createClickableDiv then gets width 0, so frames pass through
     * unchanged apart from negative widths becoming 0.
     */
    public static String generateAnnotationsContent(final EditorModel model) {
        if (model == null) return null;

        StringBuffer sb = new StringBuffer();
        final List<Shape> shapes = model.getShapes();
        for (int it = 0; it < shapes.size(); it++) {
            final Shape shape = shapes.get(it);
            if (shape.isClickable()) {
                sb.append(createClickableDiv(shape, it));
            }
        }

        return sb.toString();
    }


    /**
     * Reads the template from assets; it must have three %s slots, for the viewport meta, the body
     * style attribute and the body content. With a fixed page size it compares aspect ratios and
     * pads the page on one side so the viewport matches the device's shape. For example, a
     * 1200x900 page on a 1080x1920 device is wider, so totalHeight is 1920*1200/1080 = 2133.33,
     * padding-top is 616.67, and the viewport becomes 1200x2133.33.
     */
    public static String adaptContentToViewport(Context context, String html, final float width, final float height, int deviceWidth, int deviceHeight, String content, String annotations) {

        String ret;
        String template = FileUtils.readFromFile(html, context.getAssets());

        String viewportContent;
        String bodyStyle;
        // The annotations div is always emitted, and is left empty when annotations is null or
        // empty.
        String annotationsContent = "<div id=\"annotations\">" + (TextUtils.isEmpty(annotations) ? "" : annotations) + "</div>";

        if (width != 0f && height != 0f) {
            final float pageRatio = width / height;
            final float deviceRatio = (float) deviceWidth / (float) deviceHeight;
            float divHeight = height;
            float divWidth = width;

            String divTags;
            // Page relatively wider than the device: keep the page width and add vertical padding.
            if (pageRatio > deviceRatio) {
                float totalHeight = (deviceHeight * width) / deviceWidth;
                float totalMargin = totalHeight - height;
                Log.d("EPUBSingleFramgment", "WEBVIEW total margin height [" + totalMargin + "]");
                divTags = "<div id=\"wrapper\" style=\"padding-top:" + totalMargin / 2f + "px;\">" + annotationsContent + content + "</div>";

                divHeight += totalMargin;
            } else {
                // Page relatively taller: a 600x1200 page on a 1080x1920 device gives
                // 1080*1200/1920 = 675, a margin of 75, padding-left 37.5, and a viewport of
                // 675x1200.
                float totalWidth = (deviceWidth * height) / deviceHeight;
                float totalMargin = totalWidth - width;

                if (Float.NaN == deviceWidth | 0 == deviceWidth) {
                    Logger.info("debug point...");
                }

                Log.d("EPUBSingleFramgment", "WEBVIEW total margin width [" + totalMargin + ", " + deviceWidth + "," + deviceHeight + ", " + width + "," + height + "]");
                divTags = "<div id=\"wrapper\" style=\"padding-left:" + totalMargin / 2f + "px;\">" + annotationsContent + content + "</div>";
                divWidth += totalMargin;
            }

            viewportContent = "<meta name=\"viewport\" content=\"width=" + divWidth + ", height=" + divHeight + "\" />";
            bodyStyle = "style=\"width:" + divWidth + "px; height:" + divHeight + "px\"";

            ret = String.format(template, viewportContent, bodyStyle, divTags);
        } else {
            // Zero width or height: the body height becomes 100% and the literal iframe attributes
            // "width=0.0" and "height=0.0" are rewritten, using the page width if it is nonzero
            // and the device width otherwise. The annotations div is not added in this branch.
            final String divTag;

            if (width != 0f) {
                divTag = content.replace("width=0.0", "width='" + width + "px'").replace("height=0.0", "height='100%'");

                viewportContent = "<meta name=\"viewport\" content=\"width=" + width + "\" />";
                bodyStyle = "style=\"width:" + width + "px; height:100%\"";
            } else {
                divTag = content.replace("width=0.0", "width='" + deviceWidth + "px'").replace("height=0.0", "height='100%'");

                viewportContent = "<meta name=\"viewport\" content=\"width=" + deviceWidth + "\" />";
                bodyStyle = "style=\"width:" + deviceWidth + "px; height:100%\"";
            }

            ret = String.format(template, viewportContent, bodyStyle, divTag);
        }

        return ret;
    }

    /**
     * Unboxes mPageNumber, so it throws if called before onCreate has set it.
     */
    public int getPageNumber() {
        return mPageNumber;
    }


    private static String createClickableDiv(final Shape shape, final int position) {
        return createClickableDiv(shape, position, 0, 0);
    }

    /**
     * Positions the div with margins taken from the shape frame. If width is nonzero and left is
     * not negative, the width is clipped to width - left: left 500 and width 200 on a 600 page
     * gives 100. A left at or past width resets the margin to 0, so left 650 and width 100 gives
     * width -50, which then becomes 0. %s prints floats as, for example, "500.0".
     */
    private static String createClickableDiv(final Shape shape, final int position, final float width, final float height) {
        String format = "<div class=\"clickable\" data-position=\"%s\" style=\"margin-left: %spx; margin-top: %spx; width: %spx; height: %spx;\">&nbsp;</div>";
        // margin-left = shape.x, margin-top = shape.y, width = shape.width, height = shape.height

        final Rect frame = shape.getFrame();

        float shapeWidth = frame.width();
        float shapeHeight = frame.height();
        float marginLeft = frame.left;
        float marginTop = frame.top;

        if(!(frame.left < 0) && width != 0) {
            float widthShape = frame.width();

            float nWidth = widthShape + marginLeft;

            float diff = nWidth - width;

            float diffNWidth = widthShape - diff;

            shapeWidth = Math.min(widthShape, diffNWidth);
        }

        if(width > 0 && marginLeft >= width) {
            marginLeft = 0f;
        }

        // Written as !(x > 0), so NaN is also turned into 0.
        if(!(shapeWidth > 0)) {
            shapeWidth = 0f;
        }


        return String.format(format, position, marginLeft, marginTop, shapeWidth, shapeHeight);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops a pending thumbnail refresh while the fragment is paused.
        handler.removeCallbacks(updateThumbnailRunnable);
    }

    /**
     * cancel(true) interrupts an unfinished build, and AsyncTask then skips onPostExecute. After
     * that the WebView's clients are removed, a blank page is loaded, and the view is hidden,
     * released and nulled, and a GC is requested.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(getClass().getCanonicalName(), "onDetach:" + mPageNumber);
        if(buildWebviewTask != null &&  buildWebviewTask.getStatus() != AsyncTask.Status.FINISHED) {
            Log.d("EPUBReaderActivity", "buildWebview-cancel:" + mPageNumber);
            buildWebviewTask.cancel(true);
        }

        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);

        webView.loadDataWithBaseURL("about:blank","<html></html>", "text/html", "UTF-8", null);

        webView.setVisibility(View.GONE);

        MemoryUtils.cleanup(webView);
        webView = null;


        System.gc();
    }

    @Override
    public void onDestroyView() {
        // Stops the zoom loop once the view is gone.
        handler.removeCallbacks(zoomOutRunnable);
        super.onDestroyView();
    }

    public void highlightQueryInPage(String query) {
        if (webView != null) {
            webView.highlightQueryInPage(query);
        }
    }

    /**
     * Runs one zoom-out pass on the caller's thread; later passes come through the handler.
     */
    public void zoomOut() {
        zoomOutRunnable.run();
    }

    /**
     * Regenerates the annotation divs in the background and pushes them to the WebView, unless it
     * has been released or hidden by the time they are ready.
     */
    public void editorUpdate() {
        if (webView != null) {
            AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {

                @Override
                protected void onPostExecute(String content) {
                    if (webView != null && webView.getVisibility() == View.VISIBLE) {
                        webView.editorUpdate(content);
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    // getPageNumber is the resolved real page number once a build has run.
                    return generateAnnotationsContent(activity.getEpubManager(), getPageNumber());
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void editorClear() {
        if (webView != null) {
            webView.editorClear();
        }
    }

    /**
     * Draws the WebView at its current size; Bitmap.createBitmap throws when the width or height
     * is 0, so the view must already be laid out.
     */
    public Bitmap takeScreenshot() {
        Bitmap b = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        webView.draw(c);

        return b;
    }

    public boolean isLongPage() {
        return isLongPage;
    }

    private Size contentSize;

    /**
     * Runs script that posts the message to every iframe window with target origin '*'; message is
     * inserted as a raw JavaScript expression, so it must be a valid literal such as a quoted
     * string or an object.
     */
    public void postMessage(String message) {
        if(webView != null) {
            webView.loadUrl("javascript:(function() {for(i=0; i < document.querySelectorAll('iframe').length; i++) { document.querySelectorAll('iframe')[i].contentWindow.postMessage(" + message + ", '*');}})();");
        }
    }

    public Size getContentSize() {
        return contentSize;
    }

    public void setContentSize(Size contentSize) {
        this.contentSize = contentSize;
    }

    /**
     * Measured WebView size, set at the first pre-draw and 0 before that.
     */
    int deviceWidth;
    int deviceHeight;

    /**
     * A size given through setContentSize takes priority over the measured size.
     */
    public int getDeviceWidth() {
        return contentSize == null ? deviceWidth : contentSize.getWidth();
    }

    public int getDeviceHeight() {
        return contentSize == null ? deviceHeight : contentSize.getHeight();
    }
}
