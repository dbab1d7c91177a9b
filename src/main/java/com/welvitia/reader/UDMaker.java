package com.welvitia.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.EPUBPageInfo;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.reader.annotations.CaptureWebView;
import com.welvitia.utils.DisplayUtils;
import com.welvitia.utils.FileUtils;
import com.welvitia.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

/**
 * Helper class used to create UD html previews from the epub pages
 */
public final class UDMaker
{
    /**
     * Subfolder of the epub root directory that holds the generated previews.
     */
    private static final String UD_DIR = "--ud";

    /**
     * Static helper only. The constructor throws even when reached through reflection.
     */
    private UDMaker() 
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Save the given html / css template with the given values replaced in a new files with the given target.
     * @param context context to use
     * @param target target to save the file
     * @param templatePage the page that needs to be formatted
     * @param left left position of content
     * @param top top position of content
     * @param right right position of content
     * @param bottom bottom position of content
     */
    private static void saveHtml(Context context, File target, String templatePage, int left, int top, int right, int bottom) throws IOException
    {
        final String template = FileUtils.readFromFile("base_ud.html", context.getAssets());
        // The argument order must match the placeholders of base_ud.html: page path, width,
        // height, left, top, right, bottom. For example a rect of 10, 20, 110, 70 gives width 100
        // and height 50.
        final String html = String.format(template, templatePage, right - left, bottom - top, left, top, right, bottom);
        OutputStream os = null;
        try
        {
            os = new FileOutputStream(target);
            os.write(html.getBytes());
        }
        finally
        {
            // The stream is closed even when the write throws. Close errors are ignored.
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * Save all the ud for the given epub (it may take some time so use it in a separated thread and report the progress)
     * @param onProgressListener a listener for the progression (optional)
     */
    public static void saveUDPreviews(final EPUBManager epubManager, final EPUBManager.OnProgressListener onProgressListener)
    {
        // The caller blocks until the worker ends. It must not be the main thread: the worker
        // waits for Runnables posted to the main looper, so calling from there would deadlock.
        final Semaphore semaphore = new Semaphore(0);
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    if(epubManager.getEpubReader() != null)
                    {
                        epubManager.loadEpubRessources(onProgressListener);
                        if(epubManager.getEpubRessources().ressources != null)
                        {
                            for(final EPUBRessource ressource : epubManager.getEpubRessources().ressources)
                            {
                                if (ressource.getType() == EPUBRessource.Type.ud)
                                {
                                    final int timeoutBase = 5; // seconds
                                    // Tries wait 5, 10, 30 and then 60 seconds, each with a fresh
                                    // WebView, and stop at the first success. After four failures,
                                    // up to 105 seconds in all, the UD is skipped without a file.
                                    final long[] timeOuts = new long[]{1 * timeoutBase, 2 * timeoutBase, 6 * timeoutBase, 12 * timeoutBase};
                                    for (final long timeOut : timeOuts)
                                    {
                                        final List<Pair<Semaphore, WebView>> semaphores = new ArrayList<>();
                                        final Semaphore semaphoreWebView = new Semaphore(0);
                                        // WebViews are created and loaded on the main thread.
                                        new Handler(Looper.getMainLooper()).post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                final int epubPage = ressource.getPage(epubManager);
                                                semaphores.add(saveUDPreview(epubManager, epubPage, ressource.id));
                                                semaphoreWebView.release();
                                            }
                                        });
                                        // Waits until the main thread has added the pair, so the
                                        // list holds exactly one entry for get(0).
                                        semaphoreWebView.acquire();
                                        final Pair<Semaphore, WebView> pair = semaphores.get(0);
                                        final boolean saved = pair.first.tryAcquire(timeOut, TimeUnit.SECONDS);
                                        // Each WebView is destroyed on the main thread once its
                                        // try ends.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                pair.second.destroy();
                                            }
                                        });
                                        if(saved)
                                        {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                }
                finally
                {
                    // Released in finally, so an exception in the loop never leaves the caller
                    // blocked.
                    semaphore.release();
                }
            }
        }.start();
        try
        {
            // On interrupt the caller returns while the worker may still be running.
            semaphore.acquire();
        }
        catch (InterruptedException e)
        {

        }
    }

    /**
     * Save the ud for the given epub in the given page
     * @param page page to use
     * @param udID id of the ud to use
     */
    @SuppressLint("AddJavascriptInterface")
    private static Pair<Semaphore, WebView> saveUDPreview(EPUBManager epubManager, int page, final String udID)
    {
        final File udFile = getUDFile(epubManager.getEpub().getEAN(), udID);

        final String templatePage = epubManager.getAbsolutePagePath(page);
        // Supplies the page width passed to SaveInterface.
        final EPUBPageInfo epubPageInfo = new EPUBPageInfo(templatePage, false);

        final WebView webView = createWebView();
        final SaveInterface saveInterface = new SaveInterface(webView, epubPageInfo.getWidth(), templatePage, udFile);
        // The name "saveInterface" must match the one used by the script in onPageFinished.
        webView.addJavascriptInterface(saveInterface, "saveInterface");
        webView.setWebViewClient(new WebViewClient() {
            // If no element has id udID, the script fails, set is never called, and the waiting
            // try times out.
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Use the javascript interface to save the element position
                webView.loadUrl(String.format("javascript:var rect = document.getElementById(\"%s\").getBoundingClientRect();" +
                        "saveInterface.set(rect.left, rect.top, rect.right, rect.bottom);", udID));
            }
        });
        // Load the page that contains the element to save
        String htmlText = FileUtils.readFromFile(templatePage);
        // The pages directory is the base URL, so relative links in the page resolve against it.
        webView.loadDataWithBaseURL("file:///"+ epubManager.getPagesBaseDir(), htmlText, "text/html", "UTF-8", null);
        return new Pair<Semaphore, WebView>(saveInterface.getSemaphore(), webView);
    }

    /**
     * @return the ud file that corresponds to the given ud id
     */
    public static File getUDFile(final String ean, final String udID)
    {
        // The directory is created on every call, including calls from removeUDPreviews.
        File udDir = new File(EPUBManager.getEpubRootDirectory(ean), UD_DIR);
        udDir.mkdirs();
        // The id is hashed for the file name, so its characters never reach the path. The same id
        // always maps to the same file, and regenerating overwrites it.
        return new File(udDir, String.format("%s.html", MD5.hash(udID)));
    }

    /**
     * @return a new WebView
     */
    private static WebView createWebView()
    {
        Context context = Application.getContext();
        final WebView webView = new CaptureWebView(context);
        Point screenSize = DisplayUtils.getScreenSize(true);
        // The WebView is never attached to a window. Measuring and laying it out at screen size
        // gives the page a layout from which getBoundingClientRect reads positions.
        webView.measure(View.MeasureSpec.makeMeasureSpec(screenSize.x, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screenSize.y, View.MeasureSpec.EXACTLY));
        webView.layout(0, 0, screenSize.x, screenSize.y);
        return webView;
    }

    /**
     * A basic interface with a semaphore to wait for the element position retrieval
     */
    private static class SaveInterface
    {
        private final Semaphore semaphore = new Semaphore(0);
        private final WebView webView;
        private final float pageWidth;
        private final String pagePath;
        private final File udFile;

        public SaveInterface(WebView webView, float pageWidth, String pagePath, File udFile)
        {
            this.webView = webView;
            this.pageWidth = pageWidth;
            this.pagePath = pagePath;
            this.udFile = udFile;
        }

        /**
         * Called from JavaScript off the main thread. The release in finally wakes the waiting
         * thread even when saving fails, in which case no file is written.
         */
        @JavascriptInterface
        public void set(int left, int top, int right, int bottom)
        {
            try
            {
                UDMaker.saveHtml(webView.getContext(), udFile, pagePath, left, top, right, bottom);
            }
            catch (IOException e)
            {
                Log.i("ENE", "cannot save UD", e);
            }
            finally
            {
                semaphore.release();
            }
        }

        public Semaphore getSemaphore()
        {
            return semaphore;
        }
    }

    /**
     * Remove all the created UD previews for the given epub
     */
    public static void removeUDPreviews(final EPUBManager epubManager)
    {
        // Works only on ressources already loaded in the manager and does not load them. Failed
        // deletes are ignored.
        if(epubManager.getEpubReader() != null && epubManager.getEpubRessources().ressources != null)
        {
            for (final EPUBRessource ressource : epubManager.getEpubRessources().ressources)
            {
                if (ressource.getType() == EPUBRessource.Type.ud) {
                    final File udFile = getUDFile(epubManager.getEpub().getEAN(), ressource.id);
                    udFile.delete();
                }
            }
        }
    }
}
