/*
 * Turns one ComparatorEntity into a view and places it, centered and filling, inside a container
 * the caller supplies. bind picks the path by entity type: resources become a WebView, an audio
 * player, a video view or a PDF view, and documents become a display-only rich-text panel or a
 * thumbnail image. Audio, video and PDF first wait for the book's EPUBManager from
 * EpubManagerCache and add their view inside the subscription, so they may appear after bind
 * returns. The latest built view is kept for free, and a second bind replaces that reference, so
 * free then removes only the newer view.
 */
package com.welvitia.comparator;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.github.barteksc.pdfviewer.PDFView;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.components.richtextedit.ui.RichTextEditPanel;
import com.welvitia.components.rteditor.RTEditorManager;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.documents.note.NoteItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.UDMaker;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.reader.annotations.widget.PlaybackControlsView;
import com.welvitia.utils.ThumbUtils;

import java.io.File;

import rx.functions.Action1;

public class ComparatorElementContainer {

    /**
     * Parent that receives the built view; bindResource reads its measured size, which is zero if
     * it has not been laid out yet.
     */
    private ViewGroup container;
    private Context context;
    /**
     * Latest view built by bind, and the one that free removes.
     */
    private View view;

    public ComparatorElementContainer(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    /**
     * An entity whose type matches neither constant produces no view.
     */
    public void bind(final ComparatorEntity entity) {
        if (entity.type.equals(ComparatorEntity.COMPARATOR_TYPE_RESOURCE)) {
            bindResource(entity);
        } else if (entity.type.equals(ComparatorEntity.COMPARATOR_TYPE_DOCUMENT)) {
            bindDocument(entity);
        }
    }

    private void bindResource(final ComparatorEntity entity) {
        try {
            String url;
            int width = container.getMeasuredWidth();
            int height = container.getMeasuredHeight();
            switch (entity.getResourceType()) {
                case html:
                    view = new WebView(context);
                    WebView webHtmlView = (WebView) view;
                    configWebView(webHtmlView);
                    url = htmlHtml(width, height, entity.getResourceHref());

                    webHtmlView.loadDataWithBaseURL(entity.getResourceBaseHref(), url, "text/html", "UTF-8", null);
                    addView(webHtmlView);
                    break;
                case ud:
                    view = new WebView(context);
                    WebView webUdView = (WebView) view;
                    configWebView(webUdView);
                    // For ud resources, UDMaker supplies an HTML file for the book and resource
                    // id, and its absolute path becomes the iframe source.
                    File udHtml = UDMaker.getUDFile(entity.getResourceEpubEan(), entity.getResourceId());
                    url = htmlHtml(width, height, udHtml.getAbsolutePath());

                    webUdView.loadDataWithBaseURL(entity.getResourceBaseHref(), url, "text/html", "UTF-8", null);
                    addView(webUdView);
                    break;
                case audio:
                    view = View.inflate(context, R.layout.item_comparator_audio, null);
                    // Resolves the book's EPUBManager asynchronously; the player is then prepared
                    // with the resource's file path, and sharing is turned off by passing null.
                    EpubManagerCache.observable(entity.getResourceEpubEan()).subscribe(new Action1<EPUBManager>() {
                        @Override
                        public void call(EPUBManager epubManager) {

                            final String s = EPUBRessource.getResourceFile(epubManager, entity.getResourceHref()).toString();

                            PlaybackControlsView playbackControlsView = ButterKnife.findById(view, R.id.playback_controls_view);
                            playbackControlsView.prepare(s);
                            playbackControlsView.setOnShareClickListener(null);

                            addView(playbackControlsView);
                        }
                    });
                    break;
                case video:
                    view = View.inflate(context, R.layout.item_comparator_video, null);
                    EpubManagerCache.observable(entity.getResourceEpubEan()).subscribe(new Action1<EPUBManager>() {
                        @Override
                        public void call(EPUBManager epubManager) {
                            VideoView videoView = ButterKnife.findById(view, R.id.video_view);
                            // The video path is the book's pages directory joined directly to the
                            // href, so the href must be relative to that directory.
                            final String s = epubManager.getPagesBaseDir() + entity.getResourceHref();
                            // This class does not keep a reference to the created controller.
                            new ComparatorVideoController(context, videoView, s);
                            addView(videoView);
                        }
                    });
                    break;
                case image:
                    view = new WebView(context);
                    WebView webImageView = (WebView) view;
                    configWebView(webImageView);
                    // Images go through a WebView rather than an ImageView, so the href resolves
                    // against the base URL and the flex wrapper in imageHtml centers and scales
                    // the picture.
                    url = imageHtml(width, height, entity.getResourceHref());

                    webImageView.loadDataWithBaseURL(entity.getResourceBaseHref(), url, "text/html", "UTF-8", null);
                    addView(webImageView);
                    break;
                case pdf:
                    view = View.inflate(context, R.layout.item_comparator_pdf, null);
                    EpubManagerCache.observable(entity.getResourceEpubEan()).subscribe(new Action1<EPUBManager>() {
                        @Override
                        public void call(EPUBManager epubManager) {
                            // Same path rule as for video: the pages directory joined directly to
                            // the href; the PDF is loaded with defaultPage set to 1.
                            final String s = epubManager.getPagesBaseDir() + entity.getResourceHref();
                            PDFView pdfView = ButterKnife.findById(view, R.id.pdf_view);
                            pdfView.fromFile(new File(s))
                                    .defaultPage(1)
                                    .load();
                            addView(pdfView);
                        }
                    });
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindDocument(ComparatorEntity entity) {

        // Notes render the HTML content copied into the entity rather than reloading the note, in
        // an editor panel made non-focusable and non-clickable so that it only displays.
        if (entity.docType.equals(NoteItemModel.class.getSimpleName())) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.rte_content, null);
            RichTextEditPanel editPanel = (RichTextEditPanel) v.findViewById(R.id.rtEditText_1);
            RTEditorManager.getInstance().configEditor(editPanel);
            editPanel.setRichTextEditing(true, entity.docNoteContent);
            editPanel.setBackgroundColor(context.getResources().getColor(R.color.white));
            editPanel.setFocusable(false);
            editPanel.setClickable(false);
            editPanel.setFocusableInTouchMode(false);
            view = v;
            addView(v);
        } else if (entity.docType.equals(GraphicItemModel.class.getSimpleName())) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_comparator_graphic, null);
            ImageView imageView = ButterKnife.findById(v, R.id.image_view);
            // Graphics show a bitmap loaded from the stored cover path, which fromDocument filled
            // from the capture file or from the files directory plus the cover.
            Bitmap bitmap = ThumbUtils.loadView(context, entity.docCover);
            imageView.setImageBitmap(bitmap);
            view = imageView;
            addView(imageView);
        }
    }

    /**
     * JavaScript and DOM and database storage are on so book pages can run their scripts. Zoom is
     * off, and wide viewport with overview mode fits the content to the view width. The background
     * is transparent ARGB so the container shows through.
     */
    private static void configWebView(final WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollbarFadingEnabled(false);
        webView.setBackgroundColor(0x00000000);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // Page console messages are logged under the COMPARATOR tag.
                Log.d("COMPARATOR", message + " -- From line " + lineNumber + " of " + sourceID);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }

    private static String htmlHtml(int width, int height, String href) {
        return "<iframe     scrollbar=\"false\"" +
                "    width=\"100%\"" +
                "    height=\"100%\"" +
                "    src=\"" + href + "\" +" +
                "     style=\"margin:0;padding:0;border:0;\">" +
                "\n" +
                "</iframe>";
    }

    /**
     * Every built view fills the container and is centered in it; the RelativeLayout params expect
     * the container to be a RelativeLayout.
     */
    private void addView(View v) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        v.setLayoutParams(layoutParams);
        container.addView(v);
    }

    /**
     * The wrapper is 90 percent of the viewport height with flex centering, and max-width and
     * max-height scale the image down to fit while keeping its proportions.
     */
    private static String imageHtml(int width, int height, String href) {
        return "<div" +
                "    class=\"media image\"" +
                "\n" +
                "    style=\"" +
                "\n" +
                "     display: flex;" +
                "\n" +
                "     align-items: center;" +
                "\n" +
                "     justify-content: center;" +
                "\n" +
                "     height: 90vh;\">" +
                "\n" +
                "  <img alt=\"image\" src=\"" + href + "\"" +
                "    style=\"max-width: 100%; max-height: 100%\">" +
                "\n" +
                "</div>";
    }

    /**
     * Removes only the view held in view, which bindResource and bindDocument set.
     */
    public void free() {
        container.removeView(view);
    }

}
