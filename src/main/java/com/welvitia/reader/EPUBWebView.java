/*
 * Turns a WebView into the page renderer for an EPUB reader: setActivity installs the navigation,
 * load-tracking, chrome and gesture handlers, applies the settings, and exposes a
 * JavaScriptInterface to page scripts as window.JSInterface. Page scripts call that bridge to open
 * popups and extra web views, store page context and scores, and reach the file, search, content
 * and download services, getting JSON strings back. In the other direction, the view runs
 * "javascript:" URLs (search highlight, editor update and clear) through its overridden loadUrl,
 * which posts each load to the view's message queue. Commands issued before a page finishes are
 * queued as one-shot OnPageLoadedListener callbacks and run in onPageFinished.
 */
package com.welvitia.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.EPUBWebviewContainer;
import com.welvitia.EPUB.IEPUBNavigation;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.pagecontext.PageContextItemModel;
import com.welvitia.scoring.ScoringManager;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.content.ContentObject;
import com.welvitia.service.content.ContentObjectCollection;
import com.welvitia.service.content.ContentObjectResult;
import com.welvitia.service.content.ContentOptionCollection;
import com.welvitia.service.content.ContentService;
import com.welvitia.service.download.DownloadProgressCallback;
import com.welvitia.service.download.DownloadService;
import com.welvitia.service.javascript.JavascriptService;
import com.welvitia.service.search.SearchResponse;
import com.welvitia.service.search.SearchService;
import com.welvitia.utils.JsInterfaceUtils;
import com.welvitia.utils.Logger;
import com.welvitia.utils.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.Charsets;

@SuppressLint("SetJavaScriptEnabled")
public class EPUBWebView extends WebView {
	private static final String TAG = "EPUBWebView";

	/**
	 * None of the constructors configure the view; setActivity must be called before pages are
	 * loaded, or no client, settings or JavaScript bridge are in place.
	 */
	public EPUBWebView(Context context) {
		super(context);
	}

	public EPUBWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EPUBWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * One-shot queue: onPageFinished runs every listener once and then empties the list, so a
	 * listener fires on the first page finish after it was added.
	 */
	private List<EPUBWebView.OnPageLoadedListener> onPageLoadedListenerList = new ArrayList<OnPageLoadedListener>();

	public void addOnPageLoadedListener(EPUBWebView.OnPageLoadedListener listener) {
		onPageLoadedListenerList.add(listener);
	}

	/**
	 * False from onPageStarted until onPageFinished; highlightQueryInPage reads it to choose
	 * between running its script now and queuing it.
	 */
	private boolean pageLoaded = false;

	@SuppressLint("AddJavascriptInterface")
	public void setActivity(final PopupDisplayer activity, final EPUBManager manager) {
		this.setWebViewClient(new WebViewClient() {
			long start;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				final String pattern = manager.getPagesBaseDir();
				if (url.contains(pattern) && !url.contains("#override=false")) {
					url = url.substring(url.indexOf(pattern) + pattern.length());
					int page = manager.getEpubPackageDocument().getPageNumberFromItemHref(url);
					// Returns true for any known page even when the activity cannot navigate, so
					// the WebView never loads that href itself; -1 (not found) falls through to
					// the checks below.
					if (page != -1) {
						if (activity instanceof IEPUBNavigation) {
							((IEPUBNavigation) activity).gotoPage(page);
						}
						return true;
					}
				}
				// Links ending in ".mp3" are consumed by returning true, so the WebView does not
				// navigate to them.
				if (url.endsWith(".mp3")) {
					Uri.parse(url);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}


			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Resetting here makes commands issued during a new load wait for that load's
				// onPageFinished instead of running against the outgoing page.
				pageLoaded = false;
				Log.d("WebView", "onPageStarted:webview=" + view.toString() + "\nurl=" + url);
				start = System.currentTimeMillis();
				super.onPageStarted(view, url, favicon);
			}

			@SuppressLint("NewApi")
			@Override
			public void onPageCommitVisible(WebView view, String url) {
				Log.d("WebView", "onPageCommitVisible:url==" + url);

				super.onPageCommitVisible(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("WebView", "onPageFinished:" + url + "\n time used==" + ((float) (System.currentTimeMillis() - start)) / 1000.0f);
				// The flag is set before the listeners run, so a listener that calls
				// highlightQueryInPage runs its script at once rather than queuing again.
				pageLoaded = true;
				if (onPageLoadedListenerList != null) {
					for (OnPageLoadedListener listener : onPageLoadedListenerList) {
						listener.onPageLoaded();
					}
					// Clearing after the loop keeps each queued command from running again on
					// later page loads.
					onPageLoadedListenerList.clear();
				}
			}
		});


		this.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
				// external links are handed over to the JS interface instead of being unloaded
				if (url.contains("http:")) {
					// The URL is inserted unescaped into a single-quoted script literal and handed
					// to the bridge's html method, which opens http links in an external activity.
					view.loadUrl("javascript:window.JSInterface.html('" + url + "')");
				} else {
					return super.onJsBeforeUnload(view, url, message, result);
				}
				return false;
			}

			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				Log.d("EPUBWebview -- CONSOLE", message + " -- From line " + lineNumber + " of " + sourceID);
			}
		});

		// File and content URLs can be read so book pages load from local storage; access from
		// file pages to other origins stays off while file-to-file access is on.
		getSettings().setAllowFileAccess(true);
		getSettings().setAllowContentAccess(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getSettings().setAllowFileAccessFromFileURLs(true);
			getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getSettings().setMediaPlaybackRequiresUserGesture(false);
		}

		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//LAYER_TYPE_HARDWARE
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			//LAYER_TYPE_SOFTWARE
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// JavaScript must be enabled for the bridge and the "javascript:" URLs sent by
		// highlightQueryInPage and the editor methods to do anything.
		getSettings().setJavaScriptEnabled(true);
		// The name "JSInterface" is the object page scripts call, as in
		// window.JSInterface.html(...); renaming it breaks every script and the onJsBeforeUnload
		// handler above.
		addJavascriptInterface(new JavaScriptInterface(activity, manager), "JSInterface");

		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setDisplayZoomControls(false);

		// Overview mode with a wide viewport, together with setInitialScale(1) below, starts the
		// page zoomed out to fit its layout width inside the view.
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);

		getSettings().setDatabaseEnabled(true);
		getSettings().setDomStorageEnabled(true);

		getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		getSettings().setDatabasePath(activity.getActivity().getFilesDir().getPath() + activity.getActivity().getPackageName() + "/databases/");

		setInitialScale(1);

		requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
		this.getSettings().setLightTouchEnabled(true);

		// Gestures are observed rather than taken over: a tap hides open popups, and the
		// overridden callbacks return false so the WebView still scrolls and follows links.
		final GestureDetector mGestureDetector = new GestureDetector(activity.getActivity(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent event) {

				activity.hidePopups();

				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return super.onFling(e1, e2, velocityX, velocityY);
			}

			@Override
			public void onLongPress(MotionEvent event) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent event) {
			}

		});

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector's result is returned as the touch listener's result; while it is
				// false the WebView's own touch handling keeps running.
				return mGestureDetector.onTouchEvent(event);
			}
		});

		// long clicks are consumed so no selection menu appears
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				return true;
			}
		});
		// Must follow setOnLongClickListener, which marks the view long-clickable; together with
		// performLongClick returning true, a long press never starts text selection.
		setLongClickable(false);
	}

	/**
	 * Posting defers each load to the view's message queue, so the method can be called from the
	 * JavaScript bridge thread and loads keep the order in which they were requested.
	 */
	@Override
	public void loadUrl(final String url) {
		this.post(new Runnable() {

			@Override
			public void run() {
				EPUBWebView.super.loadUrl(url);
			}

		});
	}

	// Escapes a value so it can be embedded in a single-quoted JavaScript string literal
	private static String escapeJsString(String value) {
		// Backslashes are doubled first so the backslashes added for quotes are not doubled again;
		// for example it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * An empty or null query clears existing highlights instead of highlighting. When no page has
	 * finished loading, the same choice is queued and made in onPageFinished.
	 */
	public void highlightQueryInPage(final String query) {
		if (pageLoaded) {
			if (query != null && !query.isEmpty()) {
				loadUrl("javascript:android.search.highlight('" + escapeJsString(query) + "')");
			} else {
				loadUrl("javascript:android.search.clear()");
			}
		} else {
			addOnPageLoadedListener(new OnPageLoadedListener() {
				@Override
				public void onPageLoaded() {
					if (query != null && !query.isEmpty()) {
						loadUrl("javascript:android.search.highlight('" + escapeJsString(query) + "')");
					} else {
						loadUrl("javascript:android.search.clear()");
					}
				}
			});
		}
	}

	/**
	 * Both JSON strings are escaped and passed as two single-quoted arguments to the page's editor
	 * update function.
	 */
	public void editorUpdate(String userCustomJson,String editorCustomJson) {
		loadUrl(String.format("javascript:android.editor.update('%s', '%s')", escapeJsString(userCustomJson), escapeJsString(editorCustomJson)));
	}

	/**
	 * This overload URL-encodes instead of escaping: quotes become percent sequences (' becomes
	 * %27), so the page function receives encoded text. Null or empty input, or an encoding
	 * failure, sends an empty string.
	 */
	public void editorUpdate(String jsonDataStr) {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(TextUtils.isEmpty(jsonDataStr) ? "" : URLEncoder.encode(jsonDataStr, Charsets.UTF_8.name()));
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, "Error", e);
		}
		loadUrl(String.format("javascript:android.editor.update('%s')", sb.toString()));
	}

	public void editorClear() {
		loadUrl("javascript:android.editor.clear()");
	}

	/**
	 * Unlike the no-argument editorClear, this passes the escaped JSON to the page's clear
	 * function.
	 */
	public void editorClear(String json) {
		loadUrl(String.format("javascript:android.editor.clear('%s')", escapeJsString(json)));
	}

	public static class JavaScriptInterface {

		private final PopupDisplayer displayer;
		private final EPUBManager manager;

		public JavaScriptInterface(PopupDisplayer activity, EPUBManager manager) {
			this.displayer = activity;
			this.manager = manager;
		}

		/**
		 * Parses first as a flat string-to-object map, then as a map of maps; stack traces are
		 * printed for failed attempts, and null is returned when both fail.
		 */
		HashMap<String, Object> get(String jsonStr) {
			Type typeofHashMapStringString = new TypeToken<HashMap<String, Object>>() {}.getType();
			Type typeofHashMapStringHashMap = new TypeToken<HashMap<String, HashMap<String, Object>>>() {}.getType();
			try {
				HashMap<String, Object> json = new GsonBuilder().create().fromJson(jsonStr, typeofHashMapStringString);
				return json;
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				HashMap<String, Object> json = new GsonBuilder().create().fromJson(jsonStr, typeofHashMapStringHashMap);
				return json;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Forwards the page coordinates of a click to the displayer.
		 */
		@JavascriptInterface
		public void click_audio(float x, float y) {
			this.displayer.dispatchClickEvent(x, y);
		}

		@JavascriptInterface
		public void click_position(int position) {
			this.displayer.dispatchClickEvent(position);
		}

		/**
		 * Opens one extra web view of the zoom-image kind for this URL and position, tagged with
		 * the book's EAN.
		 */
		@JavascriptInterface
		public void zoom_image(String url, int x, int y) {
			EPUBWebviewContainer container = new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.ZOOM_IMAGE, url, x, y);
			this.displayer.showExtraWebView(manager.getEpub().getEAN(), Arrays.asList(container));
		}

		@JavascriptInterface
		public void zoom_image(String url, int x, int y, String resName) {

			// A null resource, meaning none was found for resName, leads to the container without
			// a resource rather than to an error.
			EPUBRessource ressource = EPUBRessource.find(manager, resName);
			EPUBWebviewContainer container=null;
			if(ressource != null)
				container = new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.ZOOM_IMAGE, url, x, y, ressource);
			else
				container = new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.ZOOM_IMAGE, url, x, y);
			displayer.showExtraWebView(manager.getEpub().getEAN(), Arrays.asList(container));
		}

		@JavascriptInterface
		public void analyse_images(String url, int x, int y) {
			EPUBWebviewContainer container = new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.ANALYSE_IMAGE, url, x, y);
			this.displayer.showExtraWebView(manager.getEpub().getEAN(), Arrays.asList(container));
		}

		@JavascriptInterface
		public void analyse_images(String url, int x, int y, String resName) {

			EPUBRessource ressource = EPUBRessource.find(manager, resName);
			EPUBWebviewContainer container=null;
			if(ressource != null)
				container = new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.ANALYSE_IMAGE, url, x, y, ressource);
			else
				container = new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.ANALYSE_IMAGE, url, x, y);
			displayer.showExtraWebView(manager.getEpub().getEAN(), Arrays.asList(container));
		}

		@JavascriptInterface
		public void plans(String url, int x, int y) {
			EPUBWebviewContainer container = new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.PLANS, url, x, y);
			this.displayer.showExtraWebView(manager.getEpub().getEAN(), Arrays.asList(container));
		}

		@JavascriptInterface
		public void plans(String url, int x, int y, String resName) {

			EPUBRessource ressource = EPUBRessource.find(manager, resName);
			EPUBWebviewContainer container=null;
			if(ressource != null)
				container = new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.PLANS, url, x, y, ressource);
			else
				container = new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.PLANS, url, x, y);
			displayer.showExtraWebView(manager.getEpub().getEAN(), Arrays.asList(container));
		}

		@JavascriptInterface
		public void calques(String url, int x, int y) {
			EPUBWebviewContainer container = new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.CALQUES, url, x, y);
			this.displayer.showExtraWebView(manager.getEpub().getEAN(), Arrays.asList(container));
		}

		/**
		 * Absolute http or https addresses open in an external viewer through ACTION_VIEW; a name
		 * holding ';' opens several annex pages; anything else opens one HTML container at
		 * position 0,0.
		 */
		@JavascriptInterface
		public void html(final String name) {

			if (name.contains("http:") || name.contains("https:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(name));
				displayer.getActivity().startActivity(intent);
			} else {
				if (name.contains(";")) {
					annexes(name);
				} else {
					EPUBWebviewContainer wvc = new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.HTML, name, 0, 0);
					this.displayer.showExtraWebView(manager.getEpub().getEAN(), Arrays.asList(wvc));
				}
			}
		}

		@JavascriptInterface
		public void annexes(final String name) {
			// Each ';'-separated entry becomes its own HTML container, all shown together; split
			// drops trailing empty entries, so "a.html;b.html;" gives two containers.
			String[] htmllist = name.split(";");
			List<EPUBWebviewContainer> htmls = new ArrayList<EPUBWebviewContainer>();

			for (String html : htmllist) {
				htmls.add(new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.HTML, html, 0, 0));
			}

			this.displayer.showExtraWebView(manager.getEpub().getEAN(), htmls);
		}

		/**
		 * Unlike html(name), this overload has no http check, so an absolute link is shown inside
		 * an HTML container instead of an external app.
		 */
		@JavascriptInterface
		public void html(final String name, final String resName) {
				if (name.contains(";")) {
					annexes(name);
				} else {
                	EPUBRessource ressource = EPUBRessource.find(manager, resName);
					EPUBWebviewContainer wvc=null;
                	if(ressource !=null)
                		wvc = new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.HTML, name, 0, 0,ressource);
                	else
                		wvc = new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.HTML, name, 0, 0);
					this.displayer.showExtraWebView(manager.getEpub().getEAN(), Arrays.asList(wvc));
				}
		}

		@JavascriptInterface
		public void audio(String name) {
			this.displayer.showPopup(manager.getEpub().getEAN(), name, PopupDisplayer.ResourceFileType.AUDIO);
		}

		@JavascriptInterface
		public void audio(String name, String resName) {
        	// A found resource is handed to the popup directly; otherwise the file name is shown
        	// as an audio popup.
        	EPUBRessource ressource = EPUBRessource.find(manager, resName);
        	if(ressource != null)
        	{
        		this.displayer.showPopup(manager.getEpub().getEAN(), ressource);
        	}
        	else this.displayer.showPopup(manager.getEpub().getEAN(), name, PopupDisplayer.ResourceFileType.AUDIO);
		}
		
		@JavascriptInterface
		public void video(String name, String args) {
			this.displayer.showPopup(manager.getEpub().getEAN(), name, PopupDisplayer.ResourceFileType.VIDEO);
		}

		@JavascriptInterface
		public void video(String name, String args, String resName) {
        	EPUBRessource ressource = EPUBRessource.find(manager, resName);
        	if(ressource != null)
        	{
        		this.displayer.showPopup(manager.getEpub().getEAN(), ressource);
        	}
        	else this.displayer.showPopup(manager.getEpub().getEAN(), name, PopupDisplayer.ResourceFileType.VIDEO);	
		}
		
		@JavascriptInterface
		public void ud(String name, int posX, int posY, int width, int height, float scale) {
            
		}
		
		@JavascriptInterface
		public void ud(String name, int posX, int posY, int width, int height, float scale, String resName) {
        	EPUBRessource ressource = EPUBRessource.find(manager, resName);
        	// The HTML shown is the file UDMaker returns for this book's EAN and resource name;
        	// its absolute path is used as the container's address.
        	File file=UDMaker.getUDFile(manager.getEpub().getEAN(), resName);
        	EPUBWebviewContainer wvc = new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.HTML, file.getAbsolutePath(), height, width,ressource);
			this.displayer.showExtraWebView(manager.getEpub().getEAN(), Arrays.asList(wvc));	
		}

		@JavascriptInterface
		public void close() {
			this.displayer.closePopup();
		}

		@JavascriptInterface
		public void download(final String url, final String fileName) {
			// The displayer's activity must be an EPUBReaderActivity, otherwise this cast throws a
			// ClassCastException.
			EPUBReaderActivity activity = (EPUBReaderActivity) displayer.getActivity();
			activity.processDownload(url, fileName);
		}

		@JavascriptInterface
		public void onTouch() {
			this.displayer.notifyTouch();
		}

		/**
		 * Page context values are stored per book EAN and key; an empty string is returned when
		 * there is no manager or no stored item.
		 */
		@JavascriptInterface
		public String loadContext(String key, String options) {
			if (manager != null) {
				PageContextItemModel item = CoreDataManager.getInstance()
				        .getPageContextDataManager().load(manager.getEpub().getEAN(), key);
				if (item != null) {
					return item.getValue();
				}
			}
			return "";
		}

		/**
		 * Writes under the same EAN and key pair that loadContext reads, so a value saved here is
		 * returned by a later loadContext with that key.
		 */
		@JavascriptInterface
		public void saveContext(String key, String value, String options) {
			if (manager != null) {
				CoreDataManager.getInstance()
				        .getPageContextDataManager().save(manager.getEpub().getEAN(), key, value);
			}
		}

		@JavascriptInterface
		@SuppressWarnings("UnusedDeclaration")
		public void notifyInputFocusin(String inputId, int pageNb, int pageOffsetY, int pageHeight) {
			// Converts page-relative focus into a view offset: window height divided by page
			// height, times page number, plus the offset within the page. Example: height 1920,
			// pageHeight 960, pageNb 2, offset 100 gives 1920/960 = 2.0, times 2 is 4, plus 100 is
			// 104.
			float webViewOffsetY = (float) displayer.getActivity().getWindow().getDecorView().getHeight() / pageHeight * pageNb + pageOffsetY;
			displayer.setWebViewEditableOffsetY((int) webViewOffsetY);
		}

		/**
		 * Losing input focus pans the view back by passing 0 to notifyPanForKeyboard.
		 */
		@JavascriptInterface
		public void notifyInputFocusout(String pageNb) {
			displayer.notifyPanForKeyboard(0);
		}

		@JavascriptInterface
		public void pdf(String url)
		{
			displayer.showPopup(manager.getEpub().getEAN(), url, PopupDisplayer.ResourceFileType.PDF);
		}
		
		@JavascriptInterface
		public void pdf(String url, String resName)
		{
        	EPUBRessource ressource = EPUBRessource.find(manager, resName);
        	if(ressource != null)
        	{
        		this.displayer.showPopup(manager.getEpub().getEAN(), ressource);
        	}else
			this.displayer.showPopup(manager.getEpub().getEAN(), url, PopupDisplayer.ResourceFileType.PDF);
		}

		/**
		 * Scores are stored under the open book's EAN together with the epubId and activityId
		 * supplied by the page; loadScore reads them back with the same three keys.
		 */
		@JavascriptInterface
		public void saveScore(String epubId, String activityId, final int score, int scoreMax, String objectivesScore, String options) {
			ScoringManager.getInstance().saveScore(this.manager.getEpub().getEAN(), epubId, activityId, score, scoreMax, objectivesScore);
		}

		@JavascriptInterface
		public String loadScore(String epubId, String activityId,  String options) {
			return ScoringManager.getInstance().loadScore(this.manager.getEpub().getEAN(), epubId, activityId);
		}

		@JavascriptInterface
		public String getUserProfile(String options) {
			return ScoringManager.getInstance().getUserProfile(this.manager.getEpub().getEAN());
		}

		@JavascriptInterface
		public String getEpubs(String options) {
			return ScoringManager.getInstance().getEPUBs();
		}

		@JavascriptInterface
		public String getClasses(String options) {
			return ScoringManager.getInstance().getClasses();
		}

		@JavascriptInterface
		public void androidWebviewDragStart() {
			displayer.notifyWebviewContentDragStart();
			Log.d(getClass().getCanonicalName(), "chromium==> androidWebviewDragStart");
		}

		@JavascriptInterface
		public void androidWebviewDragEnd() {
			displayer.notifyWebviewContentDragEnd();
		}

		@JavascriptInterface
		public String ENEversion(){
			return "Android v3";
		}
		@JavascriptInterface
		public boolean isENEAndroid(){
			return true;
		}

		/**
		 * Returns the same JSON as the no-argument version.
		 */
		@JavascriptInterface
		public String version(String options) {
			return version();
		}
		@JavascriptInterface
		public String version() {
			// Hand-built JSON with the OS API level written as a string, so on API 30 "osversion"
			// is "30".
			return "{\n  \"name\": \"educadhoc\",\n  \"version\": \"8.1.09221030\",\n  \"platform\": \"android\",\n  \"osversion\": \""
					+ Build.VERSION.SDK_INT + "\"\n}";
		}

		/**
		 * JsInterfaceUtils derives the storage area from the path and builds the target from path
		 * and content; the service's result is returned serialized as JSON.
		 */
		@JavascriptInterface
		public String saveFile(String path, String content, String type, String options) {
			JavascriptService serv=ServiceProvider.get(JavascriptService.class);
			int dirType = JsInterfaceUtils.getDirType(path);

			String result = serv.save(dirType, JsInterfaceUtils.getDirPath(path,content), type).toJson();
			return result;
		}

		@JavascriptInterface
		public String saveFile(String path, String content, String type) {
			return saveFile(path,content,type,null);
		}

		@JavascriptInterface
		public String readFile(String path, String content, String options) {
			JavascriptService serv=ServiceProvider.get(JavascriptService.class);
			int dirType=JsInterfaceUtils.getDirType(path);
			String result = serv.read(dirType, JsInterfaceUtils.getDirPath(path,content)).toJson();
			return result;
		}

		@JavascriptInterface
		public String readFile(String path, String content) {
			return readFile(path,content,null);
		}

		@JavascriptInterface
		public String removeFile(String path, String content, String options) {
			JavascriptService serv=ServiceProvider.get(JavascriptService.class);
			int dirType = JsInterfaceUtils.getDirType(path);

			String result = serv.delete(dirType, JsInterfaceUtils.getDirPath(path,content)).toJson();
			return result;
		}

		@JavascriptInterface
		public String removeFile(String path, String content) {
			return removeFile(path,content,null);
		}

		@JavascriptInterface
		public String listFile(String path, String content, String options) {
			JavascriptService serv= ServiceProvider.get(JavascriptService.class);
			int dirType = JsInterfaceUtils.getDirType(path);

			String result = serv.listFile(dirType, JsInterfaceUtils.getDirPath(path,content)).toJson();
			return result;
		}

		@JavascriptInterface
		public String listFile(String path, String content) {
			return listFile(path,content,null);
		}

		/**
		 * The search response is logged at error level in full before its JSON is returned to the
		 * page.
		 */
		@JavascriptInterface
		public String search(String pattern, String options,String searchId) {
			SearchService serv=ServiceProvider.get(SearchService.class);
			SearchResponse res= serv.search(pattern, options);
			Logger.error("\n"+res.toJson());
			return res.toJson();
		}

		@JavascriptInterface
		public String search(String pattern, String options) {
			return search(pattern,options,null);
		}

		@JavascriptInterface
		public String getContents(String path, String content, String args) {
			ContentService serv=ServiceProvider.get(ContentService.class);
			ContentOptionCollection coc = ContentOptionCollection.fromJson(content);
			// Options JSON that cannot be parsed gives a null collection; an empty collection's
			// JSON is returned without calling the content service.
			if(coc==null)
				return ContentObjectCollection.empty().toJson();

			String result = serv.getContents(path, coc).toJson();
			return result;
		}

		@JavascriptInterface
		public String getContents(String path, String content) {
			return getContents(path,content,null);
		}

		@JavascriptInterface
		public String removeContent(String path, String content, String args) {
			ContentService serv=ServiceProvider.get(ContentService.class);
			String result = serv.deleteContent(path,content).toJson();
			return result;
		}

		@JavascriptInterface
		public String removeContent(String path, String kind) {
			return removeContent(path,kind,null);
		}

		@JavascriptInterface
		public String setContent(String path, String content,String args) {
			ContentService serv=ServiceProvider.get(ContentService.class);

			ContentObject result = serv.setContent(path, content);

			// A null result from the service becomes success false with the message "Invalid
			// contentObject"; otherwise success is true and the stored object is included.
			ContentObjectResult res = new ContentObjectResult();
			res.setSuccess(result!=null);
			res.setContentObject(result);
			if(result==null)
				res.setErrorMsg("Invalid contentObject");

			return res.toJson();
		}

		@JavascriptInterface
		public String setContent(String path, String arg) {
			return setContent(path,arg,null);
		}

		@JavascriptInterface
		public String dataUpdate(String path,String dataTypeName,String data)
		{
			return dataUpdate(path,dataTypeName,data,null);
		}

		@JavascriptInterface
		public String dataUpdate(String path,String dataTypeName,String data,String args)
		{
			// A null or blank type name returns {"status":"error"} before any service call.
			if(StringUtils.isNullOrBlank(dataTypeName)) return jsonResult(false);
			// 0 for user data, 2 for any other data type
			int dataType=DownloadService.TYPE_EPUB;
			// The comparison ignores case, so "UserData" and "userdata" both select user data;
			// every other name uses the EPUB type.
			if(dataTypeName.equalsIgnoreCase("userdata"))
				dataType=DownloadService.TYPE_USER_DATA;
			// The callback ignores progress, success and errors; the status comes only from the
			// boolean updateData returns.
			boolean result= ServiceProvider.get(DownloadService.class).updateData(path, dataType, data, new DownloadProgressCallback() {

				@Override
				public void onProgressChanged(int pc, double speed, String task) {
				}

				@Override
				public void onSuccess(String url, File destinationFile) {
				}

				@Override
				public void onError(int errCode) {
				}
			});
			return jsonResult(result);
		}

		/**
		 * Builds a one-field JSON object: true gives {"status":"success"}, false gives
		 * {"status":"error"}.
		 */
		String jsonResult(boolean status){
			StringBuilder sb=new StringBuilder();
			sb.append("{");
			sb.append("\"status\":");
			sb.append("\"");
			sb.append(status?"success":"error");
			sb.append("\"");
			sb.append("}");
			return sb.toString();
		}
	}

	/**
	 * Callback for commands waiting on the next onPageFinished; it is removed after it runs once.
	 */
	public interface OnPageLoadedListener {
		void onPageLoaded();
	}


	/**
	 * Reporting the long click as handled, without running the default behaviour, keeps the
	 * WebView from starting its own long-press actions such as selection.
	 */
	@Override
	public boolean performLongClick() {
		return true;
	}
}
