/*
 * Renders one EPUB page offscreen in a WebView and draws the page's stored annotation shapes over
 * the WebView's drawing cache. It then crops the result to the capture frame, writes a JPEG into
 * the book's "captures" directory, and stores that path on the CaptureItemEntity.
 * createScreenshotObservable sizes the WebView, installs a page-finished hook and loads the page
 * HTML. The hook waits 100 ms, then runs createTakeCaptureObservable, which completes both its own
 * subscriber and the outer one. One CaptureWebView is created lazily and reused by every capture
 * made with the same CaptureMaker.
 */
package com.welvitia.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.EPUBPageInfo;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.reader.annotations.CaptureEditorController;
import com.welvitia.reader.annotations.CaptureWebView;
import com.welvitia.reader.annotations.EPUBUtils;
import com.welvitia.reader.annotations.PageInfo;
import com.welvitia.reader.annotations.database.AnnotationController;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.editor.Editor;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.utils.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CaptureMaker {
    private static final String TAG = "CaptureMaker";

    private CaptureWebView webView;

    /**
     * Each subscription re-sizes the WebView, replaces its WebViewClient and reloads a page, then
     * emits the entity once and completes. The hook posts to the main looper, so it needs to run
     * there.
     */
    public Observable<CaptureItemEntity> createScreenshotObservable(final CaptureItemEntity captureEntity, final EPUBManager epubManager) {
        return Observable.create(new rx.Observable.OnSubscribe<CaptureItemEntity>() {
            @Override
            public void call(final Subscriber<? super CaptureItemEntity> subscriber) {
                init();

                boolean isPortraitScreenshot = !captureEntity.isLandscapeMode();

                // The WebView is measured and laid out by hand because it is never attached to a
                // window. Without this its width and height would be 0 when loadBookToWebWiew
                // reads them.
                initWebView(DisplayUtils.getScreenSize(isPortraitScreenshot));

                // Needed so that getDrawingCache returns a bitmap of the rendered page in the
                // capture step.
                webView.setDrawingCacheEnabled(true);

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        Handler handler = new Handler(Looper.getMainLooper());

                        webView.invalidate();
                        // The page is invalidated and read 100 ms after onPageFinished instead of
                        // immediately.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                createTakeCaptureObservable(subscriber, captureEntity, epubManager)
                                        .doOnError(new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                subscriber.onNext(captureEntity);
                                                subscriber.onCompleted();
                                            }
                                        })
                                        .subscribe(new Action1<Object>() {
                                            @Override
                                            public void call(Object o) {
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                Log.e(TAG, "Error", throwable);
                                            }
                                        });
                            }
                        }, 100);
                    }
                });

                // Loading starts only after the client is installed, so onPageFinished cannot be
                // missed.
                loadBookToWebWiew(captureEntity, epubManager);

            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the application context, and the WebView is kept between calls.
     */
    private void init() {
        if (webView == null) {
            Context context = Application.getContext();
            webView = new CaptureWebView(context);
        }
    }

    private void initWebView(Point screenSize) {
        // EXACTLY specs force the WebView to the full screen size for the chosen orientation.
        int width = View.MeasureSpec.makeMeasureSpec(screenSize.x, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(screenSize.y, View.MeasureSpec.EXACTLY);

        webView.measure(width, height);
        webView.layout(0, 0, screenSize.x, screenSize.y);
    }

    /**
     * The capture runs on the main thread, where the WebView lives. Looper.prepare, which throws if
     * the thread already has a looper, runs only when the thread has none.
     */
    private Observable createTakeCaptureObservable(final Subscriber screenshotSubscriber, final CaptureItemEntity captureEntity, final EPUBManager epubManager) {
        return Observable.create(new Observable.OnSubscribe<CaptureItemEntity>() {
            @Override
            public void call(Subscriber<? super CaptureItemEntity> subscriber) {
                File epubRootDirectory = EPUBManager.getEpubRootDirectory(captureEntity.getEpubEan());
                File capturesDirectory = new File(epubRootDirectory, "captures");
                capturesDirectory.mkdirs();

                // File names are built from the page number and the current time: page 12 gives
                // "12-<millis>.jpg", so repeated captures of one page get separate files.
                String capturePath = String.format("%s-%s.jpg", captureEntity.getPage(), System.currentTimeMillis());
                File captureFile = new File(capturesDirectory, capturePath);

                // Shapes are later drawn straight onto this cache bitmap, so the JPEG contains the
                // page and its annotations together.
                Bitmap viewCache = webView.getDrawingCache();
                float webViewWidth = webView.getWidth();
                float webViewHeight = webView.getHeight();

                Rect webViewRect = new Rect(webViewWidth, webViewHeight);

                // Converts the stored capture frame into WebView pixels. The viewport gives where
                // the EPUB page sits inside the WebView.
                Rect viewScaledCaptureRect = new CaptureEditorController().convertToDeviceRect(webViewRect, epubManager, captureEntity.getFrame());
                Rect viewPort = EPUBUtils.calculateEditorViewport(webViewRect, epubManager, epubManager.getCurrentPageNb());

                com.welvitia.reader.annotations.geometry.Point epubPageRootPoint = viewPort.getLeftTop();

                // the editor needs a looper on the current thread
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                Context context = Application.getContext();
                Editor editor = new Editor(context);
                editor.setViewPort(viewPort);

                // Loads the current page's annotations into the editor. The current page is the
                // capture's page because loadBookToWebWiew set it.
                new AnnotationController(webViewRect, editor, epubManager, epubManager.getCurrentPageNb()).load();

                Canvas drawableCanvas = new Canvas(viewCache);
                editor.renderShapes(drawableCanvas);

                // The output bitmap has exactly the frame's size in WebView pixels.
                Bitmap scaledBitmap = Bitmap.createBitmap((int) viewScaledCaptureRect.width(), (int) viewScaledCaptureRect.height(), Bitmap.Config.ARGB_8888);
                Canvas scaledCanvas = new Canvas(scaledBitmap);
                scaledCanvas.drawColor(Color.WHITE); // white background behind the page


                // Shifts the whole view left and up by the page origin plus the frame origin, so
                // the frame's top-left lands at 0,0. For example, frame left 30 and page x 100
                // give deltaLeft -130.
                float deltaLeft = -viewScaledCaptureRect.left - epubPageRootPoint.x;
                float deltaTop = -viewScaledCaptureRect.top - epubPageRootPoint.y;
                scaledCanvas.drawBitmap(viewCache, deltaLeft, deltaTop, null);


                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(captureFile);
                    // The path is stored on the entity below even when writing failed and the
                    // IOException was only logged.
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                } catch (IOException e) {
                    Log.e(TAG, "Error", e);
                } finally {
                    IOUtils.closeQuietly(fileOutputStream);
                }

                // Only the scaled bitmap is recycled, because the cache bitmap belongs to the
                // WebView.
                scaledBitmap.recycle();
                captureEntity.setFilePath(captureFile.getPath());


                try {
                    HelperFactory.getHelper().getCaptureItemDao().update(captureEntity);
                } catch (SQLException e) {
                    Log.e(TAG, "Error", e);
                }

                // Completing the outer subscriber here is what ends the service's blocking wait
                // for this item.
                screenshotSubscriber.onNext(captureEntity);
                screenshotSubscriber.onCompleted();

                subscriber.onNext(captureEntity);
                subscriber.onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Points the shared EPUBManager at the capture's orientation and page; the annotation step
     * reads that page back.
     */
    private void loadBookToWebWiew(CaptureItemEntity captureEntity, EPUBManager epubManager) {
        epubManager.setPortraitMode(!captureEntity.isLandscapeMode());
        epubManager.setCurrentPageNb(captureEntity.getPage());
        int page = captureEntity.getPage();

        String pageSrc = epubManager.getAbsolutePagePath(page);

        EPUBPageInfo pageInfo = new EPUBPageInfo(pageSrc, false);

        PageInfo pageStyle = EPUBUtils.getPageInfo(epubManager, captureEntity.getPage());

        StringBuilder contentBuilder = new StringBuilder();

        Rect viewport = EPUBUtils.calculatePageViewport(pageStyle);

        String pageHTML = constructIframe(pageInfo, pageSrc);
        contentBuilder.append(pageHTML);

        // A double-page spread appends a second iframe for the following page.
        if (pageStyle.isDouble()) {
            int pageNb = page + 1;
            pageSrc = epubManager.getAbsolutePagePath(pageNb);
            String doublePageHTML = constructIframe(new EPUBPageInfo(pageSrc, false), pageSrc);
            contentBuilder.append(doublePageHTML);
        }

        int viewWidth = this.webView.getWidth();
        int viewHeight = this.webView.getHeight();

        // Scales the page content from the page viewport size to the WebView's laid-out size.
        String content = EPUBSingleFragment.adaptContentToViewport(Application.getContext(), "epub_page.html", viewport.width(), viewport.height(), viewWidth, viewHeight, contentBuilder.toString());

        // The pages directory is the base URL, so the relative paths in the page HTML resolve
        // against it.
        this.webView.loadDataWithBaseURL("file:///" + epubManager.getPagesBaseDir(), content, "text/html", "UTF-8", null);
    }

    private String constructIframe(EPUBPageInfo pageInfo, String pageSrc) {
        // The iframe src carries a fragment with override=false and the device SDK level.
        return "<iframe scrollbar=\"false\" width=" + pageInfo.getWidth() + " height=" + pageInfo.getHeight() + " src=\"" + pageSrc + "#override=false&android_version=" + Build.VERSION.SDK_INT + "\"></iframe>";

    }
}
