/*
 * Shows one consultation item (a bookmark, an annotated page, a capture, a graphic page or a
 * container handed in directly) inside a WebView, or in native PDF and video views when a bookmark
 * points to such a resource. One of two factories sets either an item model or a container, and
 * showContent routes to displayDocumentItem or showWebview. The first display waits for the
 * WebView's first pre-draw so its measured size can be fed into the viewport templates. onStop
 * blanks the page and onStart rebuilds it, so content is rendered again on every return to the
 * foreground. The annotation editor model and controller built while rendering are later reused by
 * editorUpdate, editorClear and calculateEditorViewport.
 */
package com.welvitia.workspaces.personal.consultation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.EPUBPageInfo;
import com.welvitia.EPUB.EPUBWebviewContainer;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.EPUB.parser.EPUBSpineItemref;
import com.welvitia.comparator.ProjectorActivity;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBSingleFragment;
import com.welvitia.reader.EPUBWebView;
import com.welvitia.reader.PopupDisplayer;
import com.welvitia.reader.UDMaker;
import com.welvitia.reader.VideoController;
import com.welvitia.reader.annotations.PlaybackDialogFragment;
import com.welvitia.reader.annotations.converter.IdenticalContext;
import com.welvitia.reader.annotations.database.AnnotationController;
import com.welvitia.reader.annotations.database.PageUtils;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.editor.EditorModel;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.util.ColorUtils;
import com.welvitia.reader.annotations.util.DocumentUtils;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.utils.DisplayUtils;
import com.welvitia.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.io.Charsets;

public class ConsultationPageFragment extends Fragment {

  /**
   * Milliseconds between repeated zoom-out passes of zoomOutRunnable.
   */
  private static final long DELAY = 250;

  private EPUBManager epubManager;
  private AbstractDocumentItemModel itemModel;
  private EPUBWebviewContainer webviewContainer;
  private EditorModel editorModel;
  private AnnotationController annotationController;

  private WebView epubWebView;

  private VideoController videoController = null;
  private PlaybackDialogFragment audioPlayer = null;
  private OnLoadComplateCallback callback;

  /**
   * Timestamp used only for elapsed-time logging; set in onCreate and reset by each
   * displayDocumentItem call.
   */
  private long start;
  /**
   * Page size in CSS pixels that showWebview computes for the HTML templates; for a two-page
   * spread it covers both pages.
   */
  private float viewportWidth;
  private float viewportHeight;

  /**
   * Measured WebView size, captured in the first pre-draw pass; zero until then, and passed to the
   * viewport templates and the video controller.
   */
  private int webViewWidth;
  private int webViewHeight;

  private boolean isAnnotationShown = true;

  /**
   * Set by onStop when it blanks a visible WebView, so that onStart knows to render the content
   * again.
   */
  private boolean contentCleared = false;

  /**
   * Only one of itemModel and webviewContainer is expected to be set; when both are, showContent
   * prefers itemModel.
   */
  public static ConsultationPageFragment newInstance(AbstractDocumentItemModel itemModel) {
    ConsultationPageFragment fragment = new ConsultationPageFragment();
    fragment.itemModel = itemModel;
    fragment.setRetainInstance(false);
    return fragment;
  }

  public static ConsultationPageFragment newInstance(EPUBWebviewContainer webEPUBWebviewContainer) {
    ConsultationPageFragment fragment = new ConsultationPageFragment();
    fragment.webviewContainer = webEPUBWebviewContainer;
    fragment.setRetainInstance(false);
    return fragment;
  }

  /**
   * Bound to the looper of the thread that constructs the fragment; it reschedules
   * zoomOutRunnable.
   */
  private final Handler handler = new Handler();

  /**
   * Three zoom-out steps and a scroll back to the origin run per pass, then a fourth step decides
   * the loop. WebView.zoomOut returns true while it can still change the scale, so the pass
   * reposts itself every DELAY ms until the page sits at minimum zoom.
   */
  private final Runnable zoomOutRunnable = new Runnable() {
    @Override
    public void run() {
      if (epubWebView == null) {
        return;
      }
      epubWebView.zoomOut();
      epubWebView.zoomOut();
      epubWebView.zoomOut();
      epubWebView.scrollTo(0,0);

      if (epubWebView.zoomOut()) {
        handler.postDelayed(this, DELAY);
      }
    }
  };

  public void zoomOut(){
    zoomOutRunnable.run();
  }

  /**
   * Letterboxes the editor frame into the reader area below the toolbar. When the page is wider in
   * ratio than the device, it fills the device width and is centred vertically; otherwise it fills
   * the height and is centred horizontally. Example: a 400x200 page on an 800x1200 device gives
   * zoom 2, a leftover of 1200-400=800 and an offset of 400, so the rectangle is built from 0,
   * 400, 800 and 800. A 300x600 page gives zoom 2, a leftover of 800-600=200 and an offset of 100,
   * so the rectangle is built from 100, 0, 700 and 1200.
   */
  public Rect calculateEditorViewport() {
    return calculateEditorViewport(calculateDeviceViewport());
  }

  private Rect calculateDeviceViewport() {
    Point point = DisplayUtils.getReaderContainerSize(getResources().getDimension(R.dimen.toolbar_height));

    return new Rect(point.x, point.y);
  }

  private Rect calculateEditorViewport(Rect deviceViewport) {
    Rect pageViewport = calculatePageViewport();
    if (pageViewport.width() / pageViewport.height() > deviceViewport.width() / deviceViewport.height()) {
      float zoom = deviceViewport.width() / pageViewport.width();
      float top = 0;
      float bottom = deviceViewport.height() - pageViewport.height() * zoom;
      float offset = bottom / 2;

      return new Rect(top, offset, deviceViewport.width(), deviceViewport.height() - offset);
    } else {
      float zoom = deviceViewport.height() / pageViewport.height();
      float left = 0;
      float right = deviceViewport.width() - pageViewport.width() * zoom;
      float offset = right / 2;

      return new Rect(left + offset, 0, deviceViewport.width() - offset, deviceViewport.height());
    }
  }

  /**
   * Depends on editorModel, which is null until showWebview has rendered an HTML page or a graphic
   * item.
   */
  private Rect calculatePageViewport() {
    return getEditorModel().getFrame();
  }

  public EditorModel getEditorModel() {
    return editorModel;
  }

  public AnnotationController getAnnotationController() {
    return annotationController;
  }

  public AbstractDocumentItemModel getItemModel() {
    return itemModel;
  }

  public void setItemModel(AbstractDocumentItemModel itemModel) {
    this.itemModel = itemModel;
  }

  public EPUBWebviewContainer getWebviewContainer() {

    return webviewContainer;
  }

  public void setWebviewContainer(EPUBWebviewContainer webEPUBWebviewContainer) {
    this.webviewContainer = webEPUBWebviewContainer;
  }

  /**
   * Fetches the manager by EAN through the shared cache; it is called from a background thread in
   * displayDocumentItem.
   */
  private EPUBManager loadEPUBManager(String ean) {
    return EpubManagerCache.get(ean);
  }

  public EPUBManager getEpubManager() {
    return epubManager;
  }

  public void setEpubManager(EPUBManager epubManager) {
    this.epubManager = epubManager;
  }

  /**
   * Graphic items render straight away from their own JSON. Every other type first needs an
   * EPUBManager, so an AsyncTask loads it on the thread pool when it is missing and the item has
   * an EAN, then picks the renderer on the UI thread. The duration logged at the end covers only
   * dispatch, because the async work is still running when this method returns.
   */
  private void displayDocumentItem(final AbstractDocumentItemModel itemModel) {

    start = System.currentTimeMillis();
    if (!(itemModel instanceof GraphicItemModel)) {
      new AsyncTask<String, Integer, Void>() {

        @Override
        protected Void doInBackground(String... eans) {
          long start = System.currentTimeMillis();
          if (epubManager == null && !TextUtils.isEmpty(itemModel.getEpubEan())) {
            // FIXME: To perform thread safety
            epubManager = loadEPUBManager(itemModel.getEpubEan());
          }
          long end = System.currentTimeMillis();
          Log.d(getClass().getCanonicalName(), "=====fin loadEpubManager time used:" + (end - start) / 1000.0f + " seconds");
          return null;
        }

        @Override
        protected void onPreExecute() {
          // onPreExecute runs on the UI thread, so the loading overlay shows before the background
          // load starts; the view can already be gone if the fragment was detached.
          if (isAdded() && getView() != null) {
            getView().findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
          }
        }

        @Override
        protected void onPostExecute(Void aVoid) {

          // A bookmark without a resource opens its page index as an EPUB page; with a resource,
          // it is handed to showResource, which may use the PDF, video or audio views instead.
          if (itemModel instanceof BookmarkItemModel) {
            BookmarkItemModel item = (BookmarkItemModel) itemModel;
            if (item.getRessource() == null) {
              EPUBWebviewContainer pageContainer = new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.HTML, null, 0, 0);
              pageContainer.setPage(((BookmarkItemModel) itemModel).getPageIndex());
              showWebview(pageContainer);
            } else {
              showResource(item.getRessource());
            }
          } else if (itemModel instanceof PageEntity) {
            // Annotated pages always carry their annotations and keep the entity's single-page
            // flag, so a spread can be shown when the flag is false.
            PageEntity pageEntity = (PageEntity) itemModel;
            int firstPage = pageEntity.getFirstPage();
            EPUBWebviewContainer pageContainer = new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.HTML, null, 0, 0);
            pageContainer.setPage(firstPage);
            pageContainer.setWithAnnotation(true);
            pageContainer.setSinglePage(pageEntity.isSinglePage());
            showWebview(pageContainer);
          } else if (itemModel instanceof CaptureItemEntity) {
            // A capture becomes inline image markup rendered through the image-analysis template;
            // any other item type shows nothing and only the overlay is hidden.
            CaptureItemEntity captureItemEntity = (CaptureItemEntity) itemModel;
            String htmlImage = generateImageHTML(captureItemEntity.getFilePath());
            EPUBWebviewContainer pageContainer = new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.ANALYSE_IMAGE, htmlImage, 0, 0);
            showWebview(pageContainer);
          }

          if (isAdded() && getView() != null) {
            getView().findViewById(R.id.loading_view).setVisibility(View.GONE);
          }
        }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, itemModel.getEpubEan());
    } else {
      showWebview((GraphicItemModel) itemModel);
    }
    long end = System.currentTimeMillis();
    Log.d(getClass().getCanonicalName(), "fin displayItems time used:" + (end - start) / 1000.0f + " seconds");
  }

  /**
   * The quality argument has no effect on PNG output. URL_SAFE swaps '+' and '/' for '-' and '_';
   * with no NO_WRAP flag, the output is still broken into lines.
   */
  private String encodeBitmapToBase64(Bitmap bitmap) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    byte[] imageBytes = baos.toByteArray();
    return Base64.encodeToString(imageBytes, Base64.URL_SAFE);
  }

  /**
   * Builds a wrapper div holding a blank iframe sized to the editor frame, whose fragment carries
   * the SDK level, followed by an editor div of the same size that uses the item's cover file from
   * app storage as its background image.
   */
  private String generateDocumentPageHTML(GraphicItemModel pageModel, Rect contentViewport) {

    // Masking keeps only the RGB bits, so a color of 0xFF336699 becomes "#336699", whatever its
    // alpha.
    String bgColor = String.format("#%06X", 0xFFFFFF & ColorUtils.stringToColor(pageModel.backgroundColor));

    DocumentUtils.findPortraitBackground(pageModel.backgroundPortraitUrl).getPortraitResId();

    String frontCover = Application.getContext().getFilesDir().getAbsoluteFile() + File.separator + pageModel.getCover();

    String backGround = "<div class=\"editor\" style=\"width: " + contentViewport.width() + "px; " +
        "height: " + contentViewport.height() + "px; " +
        "background-image: url(file:///" + frontCover + "); " +
        "\"></div>";

    String iframe = "<div class=\"wrapper\">" +
        "<iframe " +
        "scrollbar=\"false\" " +
        "width=\"" + contentViewport.width() + "\"" +
        " height=\"" + contentViewport.height() + "\"" +
        " src=\"about:blank#override=false&android_version=" +
        Build.VERSION.SDK_INT +
        "\" " +
        "style=\"margin:0;padding:0;border:0;background:" + bgColor + ";\"></iframe>" +
        backGround +
        "</div>";

    return iframe;
  }

  /**
   * True only for annotated page entities whose loaded editor model has at least one shape.
   */
  public boolean showAnnotationPreviewBtn() {

    return itemModel instanceof PageEntity && editorModel != null && editorModel.getShapes().size() > 0;
  }

  /**
   * inJustDecodeBounds reads only the image header, so the size is known without allocating
   * pixels; if the file cannot be decoded, Android reports -1 for both dimensions.
   */
  private String generateImageHTML(String imagePath) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(imagePath, options);
    return imageHtml(options.outWidth, options.outHeight, imagePath);
  }

  /**
   * The size goes into data attributes and the path into the img src exactly as given; a relative
   * path resolves against the base URL of the page that loads it.
   */
  public static String imageHtml(int width, int height, String imagePath) {

    return "<div\n" +
        "    class=\"media image\"\n" +
        "    data-width=\"" + width + "\"\n" +
        "    data-height=\"" + height + "\"\n" +
        "    style=\"background-color:#F5EEE9\">\n" +
        "  <img alt=\"image\" src=\"" + imagePath + "\">\n" +
        "  <a class=\"toggle-legend\"></a>\n" +
        "</div>\n" +
        "<div class=\"anim\"></div>";
  }

  /**
   * Settings are applied on every start; content is re-rendered here only after onStop has blanked
   * it, since the first render comes from the pre-draw listener in onViewCreated.
   */
  @Override
  public void onStart() {
    super.onStart();

    setupWebview(epubWebView);
    if (contentCleared) {
      contentCleared = false;
      showContent();
    }
  }

  /**
   * The load callback fires once, right after rendering is dispatched rather than when the page
   * finishes loading, and is then dropped; it must be registered before this runs.
   */
  private void showContent() {
    if (itemModel != null) {
      displayDocumentItem(itemModel);
    } else if (webviewContainer != null) {
      showWebview(webviewContainer);
    }
    if (callback != null) {
      callback.callback();
    }
    callback = null;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The listener removes itself on its first call, so it fires once; by then the WebView is
    // measured, and its size is stored before any content is built from it. Returning true lets
    // that frame draw.
    epubWebView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        epubWebView.getViewTreeObserver().removeOnPreDrawListener(this);
        webViewWidth = epubWebView.getMeasuredWidth();
        webViewHeight = epubWebView.getMeasuredHeight();
        showContent();
        return true;
      }
    });
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  /**
   * Loading about:blank frees the page while stopped; the flag lets onStart bring it back. The
   * true argument also clears the disk cache, not only memory.
   */
  @Override
  public void onStop() {
    if (epubWebView.getVisibility() == View.VISIBLE) {
      epubWebView.loadUrl("about:blank");
      contentCleared = true;
    }
    epubWebView.clearCache(true);

    super.onStop();
  }

  /**
   * Enables JavaScript, DOM storage and file URL access for the local templates, with zoom
   * gestures but no on-screen zoom buttons. An initial scale of 1 together with wide viewport and
   * overview mode opens a page fully zoomed out. Hardware layers are used from KitKat on and
   * software layers before it.
   */
  private void setupWebview(WebView epubWebView) {
    epubWebView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    epubWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    epubWebView.setScrollbarFadingEnabled(false);

    epubWebView.getSettings().setAllowFileAccess(true);
    epubWebView.getSettings().setAllowContentAccess(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      epubWebView.getSettings().setAllowFileAccessFromFileURLs(true);
      epubWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      epubWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
    }

    epubWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    epubWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      epubWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    } else {
      epubWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    epubWebView.getSettings().setJavaScriptEnabled(true);
    epubWebView.getSettings().setLoadWithOverviewMode(true);
    epubWebView.getSettings().setSupportZoom(true);
    epubWebView.getSettings().setBuiltInZoomControls(true);
    epubWebView.getSettings().setDisplayZoomControls(false);
    epubWebView.getSettings().setDatabaseEnabled(true);
    epubWebView.getSettings().setDomStorageEnabled(true);
    epubWebView.getSettings().setDatabasePath(getActivity().getFilesDir().getPath() + getActivity().getPackageName() + "/databases/");
    epubWebView.setInitialScale(1);
    epubWebView.getSettings().setUseWideViewPort(true);
    epubWebView.setScrollContainer(false);
    // Downloads are handed to whatever app handles ACTION_VIEW for the URL.
    epubWebView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
      }
    });

    epubWebView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        Log.d(ConsultationPageFragment.this.getClass().getCanonicalName(), "loading page finished:" + (System.currentTimeMillis() - start) / 1000.0f + " s " + url);

        // The loading overlay is hidden on page finish, and the view is checked because this can
        // fire after the fragment's view is gone.
        if (getView() != null) {
          getView().findViewById(R.id.loading_view).setVisibility(View.GONE);
        }
        super.onPageFinished(view, url);
      }

      @Override
      public void onLoadResource(WebView view, String url) {
        Log.d(ConsultationPageFragment.this.getClass().getCanonicalName(), "onLoadResource:" + url);
        super.onLoadResource(view, url);
      }
    });
    epubWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {

        if (newProgress >= 100) {
          Log.d(ConsultationPageFragment.this.getClass().getCanonicalName(), "loading onProgressChanged:" + newProgress + " time used:" + (System.currentTimeMillis() - start) / 1000.0f + " s ");
        }
      }

      @Override
      public void onConsoleMessage(String message, int lineNumber, String sourceID) {
      }
    });
  }

  /**
   * For the image, layer and plan types, data stays null and the asset template is filled with the
   * container's HTML. For the HTML type, the page size and annotation model are worked out and
   * content is built for the epub_page or popup template. Unknown types return before anything
   * loads.
   */
  @SuppressLint("SetJavaScriptEnabled")
  private void showWebview(EPUBWebviewContainer web) {
    // Throws if epubManager is still null, so displayDocumentItem has to load it first; the pages
    // directory doubles as the base URL that relative hrefs resolve against.
    String rootDir = epubManager.getPagesBaseDir();

    String contentFile = web.getHtml();

    String uriString = "file:///" + rootDir;
    String data = null;
    String template_name;

    final PopupDisplayer activity = (PopupDisplayer) getActivity();
    EPUBWebView.JavaScriptInterface jsInterface = new EPUBWebView.JavaScriptInterface(activity, epubManager);

    epubWebView.setVisibility(View.VISIBLE);
    // The same bridge name is registered on every call, so each page load reaches the interface
    // built for the current manager.
    epubWebView.addJavascriptInterface(jsInterface, "JSInterface");

    epubWebView.getSettings().setUseWideViewPort(true);
    if (getView() != null) {
      getView().findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
    }

    try {
      String content = "";
      EPUBPageInfo pageInfo;
      switch (web.getType()) {
        case ZOOM_IMAGE:
          template_name = "zoom_image.html";
          break;
        case ANALYSE_IMAGE:
          template_name = "analyse_images.html";
          break;
        case CALQUES:
          template_name = "calques.html";
          break;
        case PLANS:
          template_name = "plans.html";
          break;
        case HTML:
          // The container's size serves only as a fallback; a parsed page header overrides it, and
          // the EPUB page branch can override it again.
          viewportWidth = web.getWidth();
          viewportHeight = web.getHeight();

          pageInfo = new EPUBPageInfo(rootDir + contentFile, false);
          if (pageInfo.parsed) {
            viewportWidth = pageInfo.getWidth();
            viewportHeight = pageInfo.getHeight();
          }

          // A new controller for the requested page replaces any earlier one, and its unscaled
          // model is what editorUpdate and calculateEditorViewport later use.
          annotationController = new AnnotationController(null, epubManager, web.getPage());
          editorModel = annotationController.loadNonscaledModel();

          int currentPage = web.getPage();

          // An empty HTML string means the container names a page by index rather than a file, so
          // the page is located through the EPUB.
          if (TextUtils.isEmpty(contentFile)) {
            int currentPageInEpub = currentPage;
            String relativeHrefPage = epubManager.getRelativePagePath(currentPageInEpub);

            pageInfo = new EPUBPageInfo(rootDir + relativeHrefPage, false);
            if (pageInfo.parsed) {
              viewportWidth = pageInfo.getWidth();
              viewportHeight = pageInfo.getHeight();
            }
            template_name = "epub_page.html";

            // By operator precedence this branch runs unless the activity is a
            // CoursConsultationActivity or ProjectorActivity and the item is a bookmark; only that
            // case takes the spread-aware path below.
            if (!(getActivity() instanceof CoursConsultationActivity) && !(getActivity() instanceof ProjectorActivity) || itemModel == null || !(itemModel instanceof BookmarkItemModel)) {
              if (web.isSinglePage()) {
                String pageAbsolutePath = epubManager.getAbsolutePagePath(currentPageInEpub);
                EPUBPageInfo singleInfo = new EPUBPageInfo(pageAbsolutePath, false);
                content = EPUBSingleFragment.constructIframe(web.isWithAnnotation(), singleInfo, epubManager.getRelativePagePath(currentPageInEpub), currentPageInEpub);
              } else {
                // Two pages are laid side by side starting from a left-hand spread, so the width
                // doubles; e.g. a 600-wide page gives a 1200-wide viewport.
                viewportWidth = viewportWidth * 2;
                content = EPUBSingleFragment.constructPageWebContent(web.isWithAnnotation(),
                    EPUBSpineItemref.EPUBPageSpread.page_spread_left,
                    epubManager,
                    web.getPage());
              }

            } else {
              if (isAdded()) {
                // The orientation is pushed to the manager before the spread is queried, since
                // getPageSpread may depend on it.
                epubManager.setPortraitMode(Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation);
              }
              EPUBPageInfo p2;
              EPUBSpineItemref.EPUBPageSpread spread = epubManager.getPageSpread(currentPageInEpub);
              switch (spread) {
                case page_spread_left:

                  // A left page is paired with the next page, and the viewport takes their summed
                  // width and the taller height. If the next page cannot be resolved, twice the
                  // current page is assumed.
                  try {
                    String nextPageInfo = epubManager.getAbsolutePagePath(currentPageInEpub + 1);

                    p2 = new EPUBPageInfo(nextPageInfo, false);
                    viewportWidth = pageInfo.getWidth() + p2.getWidth();
                    viewportHeight = Math.max(p2.getHeight(), pageInfo.getHeight());

                  } catch (Exception e) {
                    viewportWidth = 2 * pageInfo.getWidth();
                    viewportHeight = pageInfo.getHeight();
                  }

                  break;
                case page_spread_right:
                  viewportWidth = 2 * pageInfo.getWidth();
                  viewportHeight = pageInfo.getHeight();

                  break;
                case page_spread_no_spread:
                  viewportWidth = pageInfo.getWidth();
                  viewportHeight = pageInfo.getHeight();
                  break;
              }

              content = EPUBSingleFragment.constructPageWebContent(web.isWithAnnotation(), spread, epubManager, web.getPage());
            }

          } else {

            template_name = "popup.html";
            // Any other HTML file is framed inside the popup template; a zero size falls back to
            // 100% so the frame fills the WebView.
            content = "<iframe " +
                "scrollbar=\"false\" " +
                "width=\"" + (viewportWidth == 0 ? "100%" : String.valueOf(viewportWidth)) + "\"" +
                " height=\"" + (viewportHeight == 0 ? "100%" : String.valueOf(viewportHeight)) + "\"" +
                " src=\"" + contentFile + "#override=false\" " +
                "style=\"margin:0;padding:0;border:0;\"></iframe>";
          }

          // Annotations are injected only when the container asks for them; otherwise an empty
          // string is passed.
          data = adaptContentToViewport(template_name, viewportWidth, viewportHeight, content,
              web.isWithAnnotation() ? EPUBSingleFragment.generateAnnotationsContent(editorModel) : "");

          break;
        default:
          return;
      }

      if (data == null) {
        // Fill the asset template with the container's HTML
        String page = String.format(FileUtils.readFromFile(template_name, getActivity().getAssets()), contentFile);
        data = page;
      }
      epubWebView.loadDataWithBaseURL(uriString, data, "text/html", "UTF-8", null);
    } catch (Exception e) {
      e.printStackTrace();
      if (getView() != null) {
        getView().findViewById(R.id.loading_view).setVisibility(View.GONE);
      }
    }
  }

  /**
   * Adds the measured WebView size to the call, so the result depends on onViewCreated's pre-draw
   * pass having run.
   */
  private String adaptContentToViewport(String templateFile, float viewportWidth, float viewportHeight, String content, String annotationContent) {
    return EPUBSingleFragment.adaptContentToViewport(Application.getContext(), templateFile, viewportWidth, viewportHeight, webViewWidth, webViewHeight, content, annotationContent);
  }

  /**
   * Rebuilds the editor model from serialized JSON with an identity conversion context.
   */
  private EditorModel loadEditorModel(String json) {

    return PageUtils.loadModel(new IdenticalContext(), json);
  }

  public boolean isAnnotationShown() {
    return isAnnotationShown;
  }

  /**
   * Graphic items reload their model from the latest JSON; other items reuse the model built in
   * showWebview. URL-encoding keeps quotes out of the single-quoted JavaScript literal, and an
   * empty content sends an empty string. The flag is set only when encoding succeeds, yet the
   * JavaScript call runs either way.
   */
  public void editorUpdate() {
    if (itemModel instanceof GraphicItemModel) {
      editorModel = loadEditorModel(((GraphicItemModel) itemModel).json);
    }

    String content = EPUBSingleFragment.generateAnnotationsContent(editorModel);
    String encodedContent = "";

    try {
      if (!TextUtils.isEmpty(content)) {
        encodedContent = URLEncoder.encode(content, Charsets.UTF_8.name());
      }
      isAnnotationShown = true;
    } catch (UnsupportedEncodingException ignore) {
    }
    epubWebView.loadUrl(String.format("javascript:android.editor.update('%s')", encodedContent));
  }

  /**
   * Only hides the annotations in the page; the editor model itself is kept, so editorUpdate can
   * show them again.
   */
  public void editorClear() {
    isAnnotationShown = false;
    epubWebView.loadUrl("javascript:android.editor.clear()");
  }


  /**
   * Registration and loading are both posted to the WebView's queue, so they run in order on the
   * UI thread once the view is attached. The editor model is loaded only when none exists yet,
   * which lets an editorUpdate result survive a re-render. The editor frame sets both the page
   * markup size and the viewport passed to the template.
   */
  @SuppressLint("SetJavaScriptEnabled")
  private void showWebview(final GraphicItemModel pageModel) {

    final PopupDisplayer activity = (PopupDisplayer) getActivity();
    final EPUBWebView.JavaScriptInterface jsInterface = new EPUBWebView.JavaScriptInterface(activity, epubManager);
    epubWebView.post(new Runnable() {
      @Override
      public void run() {
        epubWebView.addJavascriptInterface(jsInterface, "JSInterface");
      }
    });

    if (editorModel == null) {
      editorModel = loadEditorModel(pageModel.json);
    }

    Rect contentViewport = editorModel.getFrame();

    final String renderViewport = generateDocumentPageHTML(pageModel, contentViewport);
    String annotationContent = EPUBSingleFragment.generateAnnotationsContent(editorModel);
    final String data = adaptContentToViewport("epub_page.html", contentViewport.width(), contentViewport.height(), renderViewport, annotationContent);
    final String rootDir = Application.getContext().getFilesDir().getAbsolutePath();

    epubWebView.post(new Runnable() {
      @Override
      public void run() {
        epubWebView.loadDataWithBaseURL(rootDir, data, "text/html", "UTF-8", null);
      }
    });
  }

  /**
   * The WebView is hidden first; only the image, HTML and ud cases make it visible again through
   * showWebview. The image size is read from the resolved resource file, but the markup keeps the
   * href, which resolves against the pages directory used as base URL.
   */
  private void showResource(EPUBRessource res) {
    epubWebView.setVisibility(View.GONE);
    File file = EPUBRessource.getResourceFile(epubManager, res.href);

    switch (res.getType()) {
      case image:
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        String data = imageHtml(options.outWidth, options.outHeight, res.href);
        showWebview(new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.ANALYSE_IMAGE, data, 0, 0, res));
        break;
      case pdf:
        playPDF(res.href);
        break;
      case video:
        playVideo(res.href);
        break;
      case html:
        showWebview(new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.HTML, res.href, 0, 0));
        break;
      case audio:
        // The audio dialog is only created here; startPlayer or a tap on the root view shows it.
        audioPlayer = PlaybackDialogFragment.newInstance(epubManager, res);
        break;
      case ud:
        File udFile = UDMaker.getUDFile(epubManager.getEpub().getEAN(), res.id);

        showWebview(new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.HTML, udFile.getAbsolutePath(), 0, 0));
        break;
      default:
        break;
    }
  }

  /**
   * The PDF is read from the pages directory and fitted to width after its first render, with
   * vertical swiping between pages.
   */
  public void playPDF(String href) {
    getView().findViewById(R.id.resource_view_container).setVisibility(View.VISIBLE);
    String uriString = epubManager.getPagesBaseDir() + href;
    File file = new File(uriString);
    final PDFView pdfView = (PDFView) getView().findViewById(R.id.pdf_view);
    getView().findViewById(R.id.pdf_view_container).setVisibility(View.VISIBLE);
    OnRenderListener onRenderListener = new OnRenderListener() {
      @Override
      public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
        pdfView.fitToWidth();
      }
    };
    pdfView
        .fromFile(file)
        .defaultPage(1)
        .enableSwipe(true)
        .swipeHorizontal(false)
        .onRender(onRenderListener)
        .load();

  }

  /**
   * Clients are detached before the blank load so their callbacks, which touch the fragment's
   * view, stop firing during teardown; the WebView cannot be used after destroy.
   */
  @Override
  public void onDestroy() {
    destroyPlayer();

    epubWebView.stopLoading();
    epubWebView.setWebChromeClient(null);
    epubWebView.setWebViewClient(null);
    epubWebView.loadDataWithBaseURL("about:blank", "<html></html>", "text/html", "UTF-8", null);
    epubWebView.destroy();
    System.gc();

    super.onDestroy();
  }

  /**
   * Nulling the controller makes later closePlayer and startPlayer calls do nothing for video.
   */
  public void destroyPlayer() {
    if (videoController != null) {
      videoController.close();
    }
    videoController = null;
  }

  /**
   * Pauses and hides controls but keeps the controller, so startPlayer can bring it back.
   */
  public void closePlayer() {
    if (videoController != null) {
      videoController.pause();
      videoController.hideMediaController();
    }
  }

  /**
   * Start followed at once by pause leaves the video ready at a paused state with its controls
   * showing; an audio dialog, if one exists, is shown too.
   */
  public void startPlayer() {
    if (videoController != null) {
      videoController.start();
      videoController.pause();
      videoController.showController();
    }
    if (audioPlayer != null) {
      audioPlayer.show(getChildFragmentManager(), null);
    }
  }

  /**
   * Returns quietly when the layout has no resource container. Auto-start is off, so playback
   * waits for startPlayer, and the video is sized to the measured WebView, which is zero before
   * the first pre-draw.
   */
  public void playVideo(String href) {

    View resourceContainer = getView().findViewById(R.id.resource_view_container);
    if (resourceContainer == null) {
      return;
    }
    resourceContainer.setVisibility(View.VISIBLE);
    getView().findViewById(R.id.video_view_container).setVisibility(View.VISIBLE);
    String uriString = epubManager.getPagesBaseDir() + href;

    videoController = new VideoController((PopupDisplayer) getActivity(), uriString,
        (SurfaceView) getView().findViewById(R.id.video_view),
        getView().findViewById(R.id.video_view_container),
        getView().findViewById(R.id.video_view_container));
    videoController.setVideoSize(webViewWidth, webViewHeight);
    videoController.setCloseWhenFinished(false);
    videoController.setAutoStart(false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    start = System.currentTimeMillis();
    Log.d(getClass().getCanonicalName(), "onCreate");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_consultation_page, container, false);

    // Tapping the page reopens the audio dialog once it has been dismissed, as long as a resource
    // created one.
    rootView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (audioPlayer != null && !audioPlayer.isVisible()) {
          audioPlayer.show(getChildFragmentManager(), null);
        }
      }
    });

    epubWebView = ButterKnife.findById(rootView, R.id.epub_webview);

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    long end = System.currentTimeMillis();
    // Logs the time since onCreate, or since the last displayDocumentItem call if that reset the
    // timestamp.
    Log.d(getClass().getCanonicalName(), "fin onResume time used:" + (end - start) / 1000.0f + " seconds");
  }

  /**
   * Must be called before the first showContent, which consumes the callback once and clears it.
   */
  public void setOnLoadCompleteCallback(OnLoadComplateCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  public interface OnLoadComplateCallback {
    void callback();
  }

  private boolean isPreviewEnabled() {
    return false;
  }
}
