/*
 * Hosts a full-screen WebView that shows either a plain page or, when an ean is given, that page
 * wrapped in an iframe. It also exposes a JavaScript bridge through which the page reads and
 * writes scores, page contexts, files, contents and search results, starts downloads and uploads,
 * and drives the native toolbars. The intent must carry both a url and an ean extra, and
 * parseArguments reads them in onCreate before anything uses them. onCreate builds the page and
 * the bridge, and onStart wires the drawers and toolbar buttons. The bridge calls back into the
 * activity to move toolbars, navigate, and pick a download folder. The bSwitchLoad flag, shared by
 * switchToolBar and the refresh button, decides whether a toolbar switch takes effect.
 */
package com.welvitia.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.biblio.drawerfragments.MenuDrawerFragment;
import com.welvitia.context.bookdocuments.BookDocumentsItemsManager;
import com.welvitia.custome.widget.CustomDrawerLayout;
import com.welvitia.db.EPUBTable;
import com.welvitia.desktop.DesktopActivity;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.pagecontext.PageContextItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.drawerfragments.DesktopFragment;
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
import com.welvitia.shared.ActivityBase;
import com.welvitia.utils.DisplayUtils;
import com.welvitia.utils.IntentChooser;
import com.welvitia.utils.JsInterfaceUtils;
import com.welvitia.utils.Logger;
import com.welvitia.utils.StringUtils;
import com.dralavio.misc.AlertDialogLoader;
import com.dralavio.misc.BusProvider;
import com.dralavio.utils.PreferencesUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The web view and the two toolbars are placed by pixel offsets set with setY, not by layout
 * changes.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends ActivityBase {
	/**
	 * Offset in pixels at which the web view sits while the desktop toolbar is shown, and where
	 * switchToolBar parks whichever toolbar is hidden.
	 */
	private static final int H_TOOLBAR = 140;
	/**
	 * Added to the visible frame height in the keyboard listener, so content shifts only when the
	 * root view is more than this many pixels taller than the visible frame.
	 */
	private static final int H_NAVBAR = 100;

	/**
	 * Intent extra keys; parseArguments throws IllegalArgumentException when either this key or
	 * KEY_EAN is absent.
	 */
	private static final String KEY_URL = "url";
	/**
	 * Filled by ButterKnife.inject in onCreate, so it stays null until setContentView and
	 * injection have run.
	 */
	@InjectView(R.id.web_view)
	WebView webView;

	private String url;
	/**
	 * Created on the first startDownload and reused afterwards; onActivityResult hands the picked
	 * folder to it.
	 */
	private ResourceDownloadController resourceDownloadController;
	/**
	 * While false, the next switchToolBar call only sets it to true and moves nothing; the refresh
	 * button resets it to false.
	 */
	private boolean bSwitchLoad = false;

	private DrawerDesktopWrapper drawerWrapper;
	private ToolbarDesktopWrapper toolbarWrapper;
	
	/**
	 * Book identifier from the intent; an empty value selects the plain-page mode in onCreate, and
	 * a null or blank one makes getEpub return null.
	 */
	private String ean;
	private static final String KEY_EAN = "ean";

	/**
	 * Builds the launch intent with both required extras. Being static and taking arguments, it
	 * does not override Activity.getIntent(), which parseArguments reads.
	 */
	public static Intent getIntent(Context context, String url, String ean) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_EAN, ean);
		return intent;
	}
    
	@Override
	@SuppressLint("AddJavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first because the url and ean it sets are used below when the bridge and the page
		// are built.
		parseArguments();
		// The title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_web);
        // Injection has to follow setContentView so that web_view can be found in the inflated
        // layout.
        ButterKnife.inject(this);
        
        // Both wrappers are created here because onStart configures them and expects them to
        // exist.
        this.toolbarWrapper = new ToolbarDesktopWrapper(this);
        this.drawerWrapper = new DrawerDesktopWrapper(this);
        
		JsInterfaceUtils.setup(webView);        
		// The bridge keeps this activity and its ean for scoring, context and navigation calls;
		// page scripts reach it under the name JSInterface.
		EneWebJavaScriptInterface jsInterface = new EneWebJavaScriptInterface(this,this.ean);
		webView.addJavascriptInterface(jsInterface, "JSInterface");
		// A non-empty ean hides the toolbar and wraps the url in a full-size iframe, which
		// JsInterfaceUtils builds into a page; an empty ean shows the toolbar and loads the url
		// directly.
		if (!this.ean.isEmpty()) {
			this.hideToolbar();
			String html = "<iframe "
			+ "scrollbar=\"false\" "
            + "width=\"100%\" " 
            + "height=\"100%\" "  
            + "src=\"" + this.url + "#override=false\" "
            + "style=\"margin:0;padding:0;border:0;\">"
            + "</iframe>";
			String concateHtml = JsInterfaceUtils.buildPage(this, html);
			// Base64, as a '#' or '%' in plain data would cut or change the page
			webView.loadData(Base64.encodeToString(concateHtml.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
					"text/html; charset=UTF-8", "base64");
		} else {
			this.showToolbar();
			webView.loadUrl(this.url);
		}
		
		// Shift the content up when the soft keyboard covers part of the window
		final View activityRootView = findViewById(android.R.id.content);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
		        new ViewTreeObserver.OnGlobalLayoutListener() {
		            @Override
		            public void onGlobalLayout() {
		                Rect r = new Rect();
		                View rootview = getWindow().getDecorView(); // this = activity
		                activityRootView.getWindowVisibleDisplayFrame(r);

		                // Example: a root height of 1920 and a visible frame of 1200 give 1920 -
		                // (1200 + 100) = 620, so the content moves up by 310. With the frame at
		                // 1820 or more, the difference is not positive and the translation goes
		                // back to 0.
		                int heightDiff = rootview.getRootView().getHeight() - (r.height() + H_NAVBAR);
		                
		                if (heightDiff > 0) {
		                	activityRootView.setTranslationY(-(heightDiff/2));
		                } else {
		                	activityRootView.setTranslationY(0);
		                }
		            }
		    });
		displayHtmlReadabilityWarning();
	}
	
    /**
     * Shows the readability warning only on devices that are not tablets, and only while the
     * stored preference reports it as not yet displayed; if either check is true, the method
     * returns early.
     */
    void displayHtmlReadabilityWarning()
    {
        boolean is_tablet = DisplayUtils.isTablet(this);
        if (is_tablet)
            return;
        boolean is_display = PreferencesUtils.isHtmlWarningPopupDisplay(this);
        if (is_display)
            return;
        AlertDialogLoader.showHtmlReadabilityWarning(this);
    }

	public static class EneWebJavaScriptInterface {

		private final WebActivity activity;
		/**
		 * The ean captured at construction; scoring and page-context calls use it in place of any
		 * ean the page supplies.
		 */
		private final String ean;
		
		private EneWebJavaScriptInterface(WebActivity activity, String ean) {
			this.activity = activity;
			this.ean = ean;
		}
	
		// Scoring
        @JavascriptInterface
        public void saveScore(String contentId, String pageId, int scoring, int maxScore, String answer, String nextPageId) {
            // The score is stored under the activity's ean together with the answer text.
            ScoringManager.getInstance().saveScore(this.ean, contentId, pageId, scoring, maxScore, answer);
        }

        @JavascriptInterface
        public String loadScore(String contentId, String pageId, String nextPageId) {
            return ScoringManager.getInstance().loadScore(this.ean, contentId, pageId);
        }

        @JavascriptInterface
        public String getUserProfile(String nextPageId) {
            return ScoringManager.getInstance().getUserProfile(this.ean);
        }
        
        @JavascriptInterface
        public String getEpubs(String nextPageId) {
            // Unlike the other scoring calls, the EPUB and class lists are not requested for this
            // ean.
            return ScoringManager.getInstance().getEPUBs();
        }
        
        @JavascriptInterface
        public String getClasses(String nextPageId) {
            return ScoringManager.getInstance().getClasses();
        }
        
		// Toolbar
		@JavascriptInterface
		public boolean notifyEvent(String type) {

			// Only "close" is handled: it finishes the activity and returns true. Any other type
			// returns false.
			boolean result = false;
			if (type.equals("close")) {
				this.activity.finish();
				result = true;
			} else {
				return false;
			}
			return result;
		}

		@JavascriptInterface
		public boolean notifyEvent(String page, String type) {
			boolean result = false;
			// Requires page to be exactly "goto" and type to be "desktop" in any case; the null
			// checks make missing arguments return false instead of throwing.
			if (page != null && page.equals("goto") && type != null && type.equalsIgnoreCase("desktop")) {
				activity.navigateToDesktop();
				result = true;
			} else {
				result = false;
			}
			return result;
		}

		@JavascriptInterface
		public boolean notifyEvent(String type, final boolean show_toolbar) {
			// Starts as true, so each recognized type returns true even though the toolbar work
			// runs later on the UI thread; unknown types return false.
			boolean result = true;
			if (type.equals("toggleNavbar")) {
				this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (show_toolbar) {
							activity.showToolbar();
						} else {
							activity.hideToolbar();
						}
					}
				});
			} else if (type.equals("switchNavbar")) {
				this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Goes through switchToolBar, so the first switch after creation or after
						// a refresh only arms bSwitchLoad and moves nothing.
						activity.switchToolBar(true);
					}
				});
			} else if (type != null && type.equals("goto")) {
				// A "goto" type navigates to the desktop whatever show_toolbar holds.
				activity.navigateToDesktop();
			} else {
				return false;
			}
			return result;
		}
		
		// Bookmarks
		@JavascriptInterface
		public String getBookmarks(String nextPageId) {
            // Returns the bookmark list as JSON from the bookmarks manager, without passing this
            // ean.
            return BookDocumentsItemsManager.getJsonListBookMarks();
		}
		
	    // Download
        @JavascriptInterface
        public void download(String ean, String contentId) {
            // Queues the ean given by the page rather than the activity's own, and confirms with a
            // short toast.
            ServiceProvider.get(DownloadService.class).queue(ean);
            Toast.makeText(this.activity, R.string.downloading, Toast.LENGTH_SHORT).show();
            
        }
        
        @JavascriptInterface
        public void download(String urlFile) {
            // Hands off to the activity, which asks the user for a destination folder before
            // anything is copied.
            this.activity.startDownload(urlFile);
        }
        // Context
        @JavascriptInterface
        public String loadContext(String pageContextID, String exerciseID) {
        	// Returns an empty string when the activity has no ean or when nothing is stored for
        	// pageContextID.
        	String data = "";
        	if( this.ean != null )
        	{
        		PageContextItemModel context = CoreDataManager.getInstance().getPageContextDataManager().load(this.ean, pageContextID);
        		if ( context != null )
        			data = context.getValue();
        	}
        	return data;
        }
        
        @JavascriptInterface
        public void saveContext(String pageContextID, String exerciseID, String data) {
        	// Without an ean, nothing is saved and the call returns quietly.
        	if( this.ean != null )
        	{
        		CoreDataManager.getInstance().getPageContextDataManager().save(this.ean, pageContextID, data);
        	}
        }
        
        // Files
        @JavascriptInterface
        public String version(String unused) {
            // Delegates so that callers passing an argument get the same JSON as the no-argument
            // form.
            return this.version();
        }

        @JavascriptInterface
        public String version() {
        	// Hand-built JSON in which osversion is Build.VERSION.SDK_INT written as a string, for
        	// example "28".
        	return  "{\n"
        			+ "  \"name\": \"reader-app\",\n"
        			+ "  \"version\": \"8.1.09221030\",\n"
        			+ "  \"platform\": \"android\",\n"
        			+ "  \"osversion\": \""+android.os.Build.VERSION.SDK_INT+"\"\n"
        			+ "}";
        }
        
        @JavascriptInterface
        public void html(String url) {
            // Only strings containing http: or https: are opened with ACTION_VIEW; anything else
            // is dropped without feedback.
            if (!url.contains("http:") && !url.contains("https:"))
                return;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }

        @JavascriptInterface
        public String saveFile(String directory, String file, String data, String options) {
            // Names with a ".." segment are refused before any path is built, returning the error
            // status; readFile, removeFile and listFile begin with the same guard.
            if (hasParentSegment(directory) || hasParentSegment(file))
                return jsonResult( false );
            JavascriptService service = ServiceProvider.get(JavascriptService.class);
            // The directory name selects the storage kind, and together with file it forms the
            // path passed to the service.
            int who = JsInterfaceUtils.getDirType(directory);
            String filePath = JsInterfaceUtils.getDirPath(directory, file);
            
            return service.save(who, filePath, data).toJson();
        }

        @JavascriptInterface
        public String saveFile(String directory, String file, String data) {
            // This and the other shorter overloads below forward null for the missing trailing
            // argument.
            return this.saveFile(directory, file, data, null);
        }

        @JavascriptInterface
        public String readFile(String directory, String file, String options) {
            if (hasParentSegment(directory) || hasParentSegment(file))
                return jsonResult( false );
            JavascriptService service = ServiceProvider.get(JavascriptService.class);
            int who = JsInterfaceUtils.getDirType(directory);
            String filePath = JsInterfaceUtils.getDirPath(directory, file);
            
            return service.read(who, filePath).toJson();
        }

        @JavascriptInterface
        public String readFile(String directory, String file) {
            return this.readFile(directory, file, null);
        }

        @JavascriptInterface
        public String removeFile(String directory, String file, String options) {
            if (hasParentSegment(directory) || hasParentSegment(file))
                return jsonResult( false );
            JavascriptService service = ServiceProvider.get(JavascriptService.class);
            int who = JsInterfaceUtils.getDirType(directory);
            String filePath = JsInterfaceUtils.getDirPath(directory, file);
            
            return service.delete(who, filePath).toJson();
        }

        @JavascriptInterface
        public String removeFile(String directory, String file) {
            return this.removeFile(directory, file, null);
        }
        
        @JavascriptInterface
        public String listFile(String directory, String file, String options) {
            if (hasParentSegment(directory) || hasParentSegment(file))
                return jsonResult( false );
            JavascriptService service = ServiceProvider.get(JavascriptService.class);
            int who = JsInterfaceUtils.getDirType(directory);
            String filePath = JsInterfaceUtils.getDirPath(directory, file);
            
            return service.listFile(who, filePath).toJson();
        }

        @JavascriptInterface
        public String listFile(String directory, String file) {
            return this.listFile(directory, file, null);
        }

        // search
        @JavascriptInterface
        public String search(String query, String options, String nextPageId) {
            SearchService service = ServiceProvider.get(SearchService.class);
            SearchResponse response = service.search(query, options);
            
            // The full response JSON is written to the error log before it is returned.
            Logger.error("\n" + response.toJson());
            
            return response.toJson();
        }

        @JavascriptInterface
        public String search(String query, String options) {
            return this.search(query, options, null);
        }

        // content
        @JavascriptInterface
        public String getContents(String ean, String options, String nextPageId) {
            ContentService service = ServiceProvider.get(ContentService.class);
            // If the options cannot be parsed, the method returns an empty collection's JSON
            // without calling the service.
            ContentOptionCollection contentOptionCollection;
            
            //TODO: write parse fail log
            if ( (contentOptionCollection = ContentOptionCollection.fromJson(options)) == null )
                return ContentObjectCollection.empty().toJson();
            
            return service.getContents(ean, contentOptionCollection).toJson();
        }

        @JavascriptInterface
        public String getContents(String ean, String options) {
            return this.getContents(ean, options, null);
        }

        @JavascriptInterface
        public String removeContent(String ean, String contentObjectId, String nextPageId) {
            ContentService service = ServiceProvider.get(ContentService.class);
            
            return service.deleteContent(ean, contentObjectId).toJson();
        }

        @JavascriptInterface
        public String removeContent(String ean, String contentObjectId) {
            return this.removeContent(ean, contentObjectId, null);
        }

        @JavascriptInterface
        public String setContent(String ean, String contentObjectData, String nextPageId) {
            ContentService service = ServiceProvider.get(ContentService.class);
            ContentObject contentObject;
            // success is true exactly when the service returned an object. On null, the message
            // "Invalid contentObject" is set and the content object stays null.
            ContentObjectResult resultObject = new ContentObjectResult();
            
            contentObject = service.setContent(ean, contentObjectData);
            resultObject.setSuccess(contentObject != null);
            resultObject.setContentObject(contentObject);
            if ( contentObject == null )
                resultObject.setErrorMsg("Invalid contentObject");
            
            return resultObject.toJson();
        }

        @JavascriptInterface
        public String setContent(String ean, String contentObjectData) {
            return this.setContent(ean, contentObjectData, null);
        }
        
        //UploadData
        @JavascriptInterface
        public String print(String ean, String nextPageId) {
            // The dialog appears before the request is made, so progress is visible at once.
            activity.showProgressDialog(R.string.downloading );
            // Requests the ean's data as TYPE_DOWNLOAD with empty data; on success the resulting
            // file is offered through the share chooser.
            ServiceProvider.get(DownloadService.class).updateData(ean, DownloadService.TYPE_DOWNLOAD,"",
            		new DownloadProgressCallback() {
            	
            	@Override
            	public void onProgressChanged(int state, double percent, String secLeft) {
            		if (percent > 0.0) {
            			// percent is a fraction: 0.42 becomes 42 and the label shows (42%) after
            			// the downloading text; zero or less shows the plain label.
            			int iPercent = (int) (percent * 100);
            			activity.showProgressDialog( activity.getString(R.string.downloading)+"("+iPercent+"%)" );
            		} else {
            			activity.showProgressDialog( R.string.downloading );
            		}
            	}
            	@Override
            	public void onError(int error) {
            		activity.hideProgressDialog();
            		activity.toast(R.string.download_error);
            	}
            	@Override
            	public void onSuccess(String localPath, File file) {
            		activity.hideProgressDialog();
            		IntentChooser.share(activity, file);
            	}
                				
            } );
            // Returns success without looking at updateData's result, unlike dataUpdate.
            return jsonResult( true );
        }
        
        @JavascriptInterface
        public String dataUpdate(String type, String option, String data) {
        	return this.dataUpdate(type,option,data,null);
        }
        
        @JavascriptInterface
        public String dataUpdate(String type, String option, String data, String nextPageId) {
        	// A null or blank option returns the error status before any service call.
        	if( StringUtils.isNullOrBlank( option ) ) {
        		return jsonResult( false );
        	}
        	int uploadtype = DownloadService.TYPE_USER_DATA;
        	// Only "userdata", in any case, selects TYPE_USER_DATA; every other option sends
        	// TYPE_EPUB.
        	if( !option.equalsIgnoreCase("userdata") ) {
        		uploadtype = DownloadService.TYPE_EPUB;
        	}
        	// type fills the argument slot that print fills with an ean, and the boolean this
        	// returns becomes the reported status.
        	boolean value = ServiceProvider.get(DownloadService.class).updateData(type, uploadtype,data,
        			new DownloadProgressCallback() {
        		
        		@Override
        		public void onProgressChanged(int state, double percent, String secLeft) {
        			if (percent > 0.0) {
        				int iPercent = (int) (percent * 100);
        				activity.showProgressDialog( activity.getString(R.string.downloading)+"("+iPercent+"%)" );
        			} else {
        				activity.showProgressDialog( R.string.downloading );
        			}
        		}
        		@Override
        		public void onError(int error) {
        			activity.hideProgressDialog();
        			activity.toast(R.string.download_error);
        		}
        		@Override
        		public void onSuccess(String localPath, File file) {
        			activity.hideProgressDialog();
        			activity.toast(R.string.popup_download_success);
        		}
        		
        	} );
        	return jsonResult( value );        			
        }
        
        /**
         * Splits on both / and \ and reports true if any piece is exactly "..". For example,
         * "a/../b" and "..\x" are rejected but "a..b" is not; null counts as having no parent
         * segment.
         */
        private static boolean hasParentSegment(String name) {
            if (name == null)
                return false;
            for (String segment : name.split("[/\\\\]")) {
                if (segment.equals(".."))
                    return true;
            }
            return false;
        }

        String jsonResult( boolean value ) {
            // Produces {"status":"success"} or {"status":"error"}, the shape every guard above
            // returns.
            String value_string = value ? "success" : "error";
        	return "{\"status\":\""+value_string+"\"}";
        }
        
        HashMap<String, Object> get(String json){
			Type type1 = new TypeToken<HashMap<String,Object>>(){}.getType();
			Type type2 = new TypeToken<HashMap<String,HashMap<String,Object>>>(){}.getType();

			Gson gson1 = new GsonBuilder().create();
			HashMap<String,Object> data1 = null;
			Gson gson2 = null;
			HashMap<String,HashMap<String,Object>> data2 = null;
			try {
				data1 = gson1.fromJson(json, type1);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					gson2 = new GsonBuilder().create();
					data2 = gson2.fromJson(json, type2);
					data1 = (HashMap) data2;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return data1;
		}
        
        /**
         * Page scripts can call this to detect this host; it returns true and does nothing else.
         */
        @JavascriptInterface
        public boolean isENEAndroid() {
            return true;
        }
    }

	/**
	 * One callback serves the refresh, cart and help buttons and picks the action by the id of the
	 * clicked view.
	 */
	private OnToolbarCheckedCallback createOnCheckedCallback() {
		return new OnToolbarCheckedCallback() {
			@Override
			public void onChecked(View itView) {
				if (itView != null) {
					switch (itView.getId()) {
					case R.id.tb_cart_table:
						// Opens the right-hand drawer that onStart registers under this layout id.
						drawerWrapper.openDrawer(R.layout.fragment_drawer_dynamic_content);
						break;
					case R.id.biblio_toolbar_refresh:
					    // Reset before reloading, so the first switchToolBar call after the reload
					    // is absorbed like the first one after creation.
					    bSwitchLoad = false;
						webView.loadUrl(url);
						break;
					// Help opens the online help page with ACTION_VIEW.
					case R.id.biblio_toolbar_help: {
						Intent toWebsiteIntent = new Intent(Intent.ACTION_VIEW);
						toWebsiteIntent.setData(Uri
								.parse("https://reader-help.example/aide-en-ligne/"));
						startActivity(toWebsiteIntent);
					}
						break;
					default:
						break;
					}
				}
			}

			@Override
			public void onUnChecked(View itView) {
				if (itView != null) {
					switch (itView.getId()) {
					case R.id.tb_cart_table:
						 // Only the cart button reacts to being unchecked, by closing the right
						 // drawer.
						 DrawerConsultationController.closeRightDrawer(true);
						break;
					default:
						break;
					}
				}
			}
	    };
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		Log.d("Biblio", "onStart");

        // Registered on every start, so the activity receives bus events from this point on.
        BusProvider.getInstance().register(this);
		
		drawerWrapper.setUpDrawerLayout( (CustomDrawerLayout)findViewById(R.id.desktop_drawer_layout));
		// The left drawer holds the menu fragment and is registered with true; the right one holds
		// DesktopFragment with false. Both are keyed by layout id, which openDrawer uses.
		drawerWrapper.registDrawer(R.layout.fragment_drawer_biblio, MenuDrawerFragment.class, Gravity.START, true);
		drawerWrapper.registDrawer(R.layout.fragment_drawer_dynamic_content, DesktopFragment.class, Gravity.END, false);

		// toolbar 셋팅.
		toolbarWrapper.setUpMainToolbar(R.id.desktop_toolbar);
		toolbarWrapper.bindHomeView(findViewById(R.id.biblio_toolbar_burger_menu));
		// The burger button opens the left menu drawer.
		toolbarWrapper.setOnHomeClickListener(new OnClickListener() {
			@Override
			public void onClick(View itView) {
				drawerWrapper.openDrawer(R.layout.fragment_drawer_biblio);
			}
		});
		OnToolbarCheckedCallback onToolbarCheckListener = createOnCheckedCallback();
		toolbarWrapper.bindOnClickCallback(R.id.biblio_toolbar_refresh, onToolbarCheckListener);
		toolbarWrapper.bindOnClickCallback(R.id.tb_cart_table, onToolbarCheckListener);
		toolbarWrapper.bindOnClickCallback(R.id.biblio_toolbar_help, onToolbarCheckListener);

		// edit document toolbar.
		View toolBar = findViewById(R.id.editdoc_toolbar);
		ImageButton btnBack = (ImageButton) toolBar.findViewById(R.id.tb_backwards);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Moves the toolbars back first, which bSwitchLoad may absorb, then posts the
			    // closeEditDocument message to the page's window through a javascript: URL.
			    switchToolBar(false);
			    webView.loadUrl("javascript:window.postMessage('closeEditDocument','*');");
			}
		});
		ImageButton btnHelp = (ImageButton) toolBar.findViewById(R.id.tb_help);

		btnHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toWebsiteIntent = new Intent(Intent.ACTION_VIEW);
				toWebsiteIntent.setData(Uri.parse("https://reader-help.example/aide-en-ligne/"));
				startActivity(toWebsiteIntent);
			}
		});
	}
	
	/**
	 * Moves the web view down by H_TOOLBAR pixels to uncover the desktop toolbar, and hideToolbar
	 * puts it back at 0.
	 */
	private boolean showToolbar() {
		// Looks the view up again by id; it is the same view that ButterKnife stored in webView.
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.setY(H_TOOLBAR);
		return true;
	}

	private boolean hideToolbar() {
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.setY(0);
		return true;
	}

	/**
	 * While bSwitchLoad is false, the call only sets it and returns false. Otherwise true puts the
	 * edit toolbar at 0 and the desktop toolbar at 140, and false does the reverse. Example: after
	 * creation the first switchNavbar does nothing, a second one shows the edit toolbar, and the
	 * back button restores the desktop toolbar.
	 */
	private boolean switchToolBar(boolean bToEditDoc) {
	    if (!bSwitchLoad) {
	        bSwitchLoad = true;
	        return false;
	    }
		View desktopToolbar = findViewById(R.id.desktop_toolbar);
		View editDocToolbar = findViewById(R.id.editdoc_toolbar);
		if (bToEditDoc) {
			desktopToolbar.setY(H_TOOLBAR);
			editDocToolbar.setY(0);
		} else {
			desktopToolbar.setY(0);
			editDocToolbar.setY(H_TOOLBAR);
		}
		return true;
	}

    private void parseArguments(){
		Bundle args = getIntent().getExtras();

		// A missing key throws IllegalArgumentException, which stops onCreate before the layout is
		// set.
		if( !args.containsKey(KEY_URL) || !args.containsKey(KEY_EAN)){
			throw new IllegalArgumentException("No arguments specified");
		}
        url = args.getString(KEY_URL);
        ean = args.getString(KEY_EAN);
	}
	
	public void showPopup(EPUBRessource ress, String baseUrl)
	{
		// Audio resources are skipped; any other type opens PopupDisplayerActivity with the
		// resource and base URL.
		if(EPUBRessource.Type.audio != ress.getType())
			PopupDisplayerActivity.setResource(ress, baseUrl).startActivity();			
	}
	
    public void navigateToDesktop() {
        EPUBInfo epub = getEpub();

        // Without a known EPUB, the desktop opens with no book; otherwise it opens for that book.
        if (epub == null) {
            startActivity(DesktopActivity.createIntent(this));
        } else {
            startActivity(DesktopActivity.createIntent(this, epub));
        }
    }
    
    public void startDownload(final String urlFile) {
    	if( resourceDownloadController == null ) {
    		resourceDownloadController = new ResourceDownloadController(this);
    	}

    	// The URL is stored on the controller so that the copy started from onActivityResult knows
    	// what to fetch.
    	resourceDownloadController.setUrlResource(urlFile);
    	// Request code 0 is the one onActivityResult checks for.
    	resourceDownloadController.openExplorer(0);
    	
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent ) {
		// Only a successful result for request code 0, the folder picker opened by startDownload,
		// is handled; any other result is ignored.
		if( resultCode == RESULT_OK && requestCode == 0 ) {
	    	// Keep read/write access to the chosen folder
	    	Uri uri = intent.getData();
	    	getContentResolver().takePersistableUriPermission(uri,
	    			Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

	    	// The tree URI is wrapped as a DocumentFile so the controller can copy the resource
	    	// set in startDownload into the picked folder.
	    	DocumentFile document = DocumentFile.fromTreeUri(this, uri);
	    	resourceDownloadController.startCopyResourceV2(this, document );
		}    	
    }
	
	EPUBInfo getEpub() {
		// Returns null for a null or blank ean without querying the table; otherwise it returns
		// whatever EPUBTable finds, which navigateToDesktop also checks for null.
		if (StringUtils.isNullOrBlank(this.ean)) {
			return null;
		} else {
			return EPUBTable.getEpubInfo(this, this.ean);
		}
	}
}
