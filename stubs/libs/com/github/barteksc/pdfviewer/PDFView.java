/*
 * Stand-in for PDFView of android-pdf-viewer 2.x (com.github.barteksc:android-pdf-viewer), which
 * no registry serves. The real view renders pages with pdfium, a native library that can't load
 * here: this one draws nothing. load() reads the file, counts its pages and reports them to the
 * render listener, so the code around the viewer runs.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {

    private static final String TAG = "PDFView";

    /** A page object's dictionary entry; the lookahead leaves out the page tree's /Pages. */
    private static final Pattern PAGE_TYPE = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Zooms so that a page fills the view's width; nothing is drawn here, so there is no zoom. */
    public void fitToWidth() {
    }

    /**
     * Counts the page objects of a PDF file (PDF 1.5 object streams hide theirs, and count 0).
     */
    static int countPages(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        Matcher m = PAGE_TYPE.matcher(text);
        int count = 0;
        while (m.find()) {
            count++;
        }
        return count;
    }

    public class Configurator {

        private final File file;
        private OnRenderListener onRenderListener;

        private Configurator(File file) {
            this.file = file;
        }

        // Paging and swiping belong to the renderer this stand-in lacks: they are accepted and
        // have no effect.
        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            this.onRenderListener = onRenderListener;
            return this;
        }

        /**
         * Reads the file and calls the render listener with its page count and the view's size.
         * A file that can't be read is logged and the listener is not called.
         */
        public void load() {
            int nbPages;
            try {
                nbPages = countPages(file);
            } catch (IOException e) {
                Log.e(TAG, "cannot load " + file, e);
                return;
            }
            if (onRenderListener != null) {
                onRenderListener.onInitiallyRendered(nbPages, getWidth(), getHeight());
            }
        }
    }
}
