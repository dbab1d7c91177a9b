/*
 * Supplies page thumbnails and covers for EPUB books. Static helpers decode image files or
 * drawables, load them into views with Picasso, and save or reload view snapshots in app-private
 * storage. An instance tied to an activity and an EPUBManager also keeps a queue of HTMLToBitmap
 * tasks. Each task renders a page in an offscreen WebView, writes it as a JPEG and reports it
 * through HTMLToBitmapInterface. executeNextTask starts the head of the queue only when
 * currentTask is null, and onTaskDone, reached once a rendered page is delivered, clears
 * currentTask and starts the next task.
 */
package com.welvitia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.parser.EPUBSpineItemref;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThumbUtils {
	private final Activity mActivity;
	private final EPUBManager mEpubManager;
	private final HTMLToBitmapInterface bInterface;

	/** The tasks queue */
	private final List<HTMLToBitmap> tasks;
	/** The current task or null if none running */
	private HTMLToBitmap currentTask;

	public interface HTMLToBitmapInterface {
		public void imageLoaded(Bitmap bm, ImageView iv);

		public void onActivityDestroyed();
	}

	public ThumbUtils(Activity act, HTMLToBitmapInterface in, EPUBManager epubmanager) {
		super();
		mActivity = act;
		bInterface = in;
		mEpubManager = epubmanager;
		tasks = new ArrayList<ThumbUtils.HTMLToBitmap>();
	}

	/**
	 * Efficiently set image views with thumbs (it uses Picasso to handle GC)
	 */
	public static void setThumb(ImageView image, EPUBManager manager, int pageNumber) {
		// pageNumber is a zero-based index into the spine, and the thumbnail lookup uses both the
		// spine item's idref and that index.
		EPUBSpineItemref sp = manager.getEpubPackageDocument().getSpineItems().get(pageNumber);
		String thumb = manager.getThumb(sp.idref, pageNumber);
		if (thumb == null) Picasso.with(image.getContext()).load(R.drawable.no_preview).into(image); else Picasso.with(image.getContext()).load(new File(thumb)).into(image);
	}

	/** Gets a page cover for the library */
	public static Bitmap getCover(Resources res, String path, int width, int height) {
		// BitmapFactory decodes raster formats only, so an SVG cover gets the no-preview drawable,
		// as a missing path does.
		if (path == null || path.endsWith("svg")) return BitmapFactory.decodeResource(res, R.drawable.no_preview);
		return ImageUtils.decodeSampledBitmapFromUri(path, width, height);
	}

	/** Gets a page thumbnail for the library */
	private static Bitmap getThumb(String path) {
		return ImageUtils.decodeSampledBitmapFromUri(path, 0, 0);
	}

	/** Gets the default, "loading" thumbnail */
	public static Bitmap getDefaultThumb(Resources res) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This decodes at a quarter of each side, one sixteenth of the pixels; getNoPreviewThumb
		// uses 2 for half of each side.
		opts.inSampleSize = 4;
		return BitmapFactory.decodeResource(res, R.drawable.loading, opts);
	}

	/**
	 * Save a view as a local file.
	 */
	public static void saveView(Context c, View v, String filename) {
		// The view must already be laid out, because a zero width or height makes createBitmap
		// throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream fos = null;
		try {
			fos = c.openFileOutput(filename, Context.MODE_PRIVATE);
			if (fos != null) {
				b.compress(Bitmap.CompressFormat.PNG, 95, fos);
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Reverts the saving of a view */
	public static Bitmap loadView(Context c, String filename) {
		// Returns null for a null name or a missing file; BitmapFactory also returns null for data
		// it cannot decode.
		if (filename == null) return null;
		FileInputStream ifs;
		try {
			ifs = c.openFileInput(filename);
			try {
				return BitmapFactory.decodeStream(ifs);
			} finally {
				try {
					ifs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/** just clear pending tasks */
	public void clearQueue() {
		for (HTMLToBitmap t : tasks) {
			// Only queued tasks are cancelled. currentTask was removed from the list when it
			// started, so it keeps running and still calls onTaskDone when it finishes.
			if (t.getStatus() != AsyncTask.Status.FINISHED) t.cancel(true);
		}
		tasks.clear();
	}

	/*****************************************************************************
	 * HTML to bitmap task queue
	 */
	/** Record that the current task ended and executes the next one if any */
	private synchronized void onTaskDone() {
		currentTask = null;
		executeNextTask();
	}

	/** Start the next task in the queue if no task is running now */
	private synchronized void executeNextTask() {
		// Shares a monitor with onTaskDone, so at most one task is current. AsyncTask.execute has
		// to be called from the UI thread, which holds for the call that comes from
		// onWebviewLoaded.
		if (currentTask == null && tasks.size() > 0) {
			currentTask = tasks.get(0);
			currentTask.execute();
			tasks.remove(0);
		}
	}

	/*****************************************************************************
	 * HTML to bitmap dispatchers
	 */
	public Bitmap getCoverThumb(ImageView imageView) {
		return getThumb(0, imageView);
	}

	public Bitmap getThumb(int pageNum, ImageView imageView) {
		EPUBSpineItemref sp = mEpubManager.getEpubPackageDocument().getSpineItems().get(pageNum);
		String thumb = mEpubManager.getThumb(sp.idref, pageNum);
		return getThumb(sp.idref, thumb, pageNum, imageView);
	}

	public Bitmap getThumb(String idref, String thumbFilename, int s, ImageView imageView) {
		// A known thumbnail file is decoded asynchronously by ImageUtils.ImageLoader, which is
		// given bInterface and the view, so this returns null. Without a file, or on
		// OutOfMemoryError while starting the loader, the method returns the no-preview bitmap for
		// the caller to show.
		if (thumbFilename != null) {
				try {
					new ImageUtils.ImageLoader(bInterface, imageView, thumbFilename).execute(0, 0);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					return getNoPreviewThumb(mActivity.getResources());
				}
		} else return getNoPreviewThumb(mActivity.getResources());
		return null;
	}

	private static Bitmap getNoPreviewThumb(Resources res) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 2;
		return BitmapFactory.decodeResource(res, R.drawable.no_preview, opts);
	}

	private String getThumbURI(String idref) {
		String uri = String.format("file:///%s", mEpubManager.getPagesBaseDir()
				+ mEpubManager.getEpubPackageDocument().getManifestItem(idref, null, null).href);
		return uri;
	}

	/**
	 * Renders one page: pageUrl is loaded into a width-by-height offscreen WebView, and the
	 * snapshot is written to the file path imageUrl.
	 */
	private class HTMLToBitmap extends AsyncTask<String, Void, Void> {
		private final String imageUrl;
		private final String pageUrl;
		/** Page width. */
		private final int width;
		/** Page height. */
		private final int height;
		private final Activity act;
		private final WeakReference<ImageView> imageViewReference;

		public HTMLToBitmap(Activity act, ImageView imageView, String pageUrl, String imageUrl, int width, int height) {
			super();
			this.act = act;
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.pageUrl = pageUrl;
			this.imageUrl = imageUrl;
			this.width = width;
			this.height = height;
		}

		@Override
		protected Void doInBackground(String... params) {
			final File f = new File(imageUrl);
			// WebViews must be created and used on the UI thread, so the work is posted there and
			// doInBackground returns at once. The AsyncTask therefore finishes before rendering
			// does, and completion is signalled by onWebviewLoaded rather than onPostExecute.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						final WebViewToBitmap v = new WebViewToBitmap(act);
						v.setUp(width, height, f);
						Log.d("ThumbUtils", "LOADING WV URL [" + pageUrl + "]");
						v.loadUrl(pageUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return null;
		}

		/** Once the HTML is loaded and the image has been exported, load it in the image view */
		private void onWebviewLoaded(Bitmap b) {
			// The reference is set in the constructor and is never null. If the weakly held view
			// has been collected, the bitmap is dropped, but onTaskDone still runs so the queue
			// moves on.
			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				Log.d("ThumbUtils", "IMAGE HAS BEEN LOADED [" + imageUrl + "]");
				if (imageView != null) bInterface.imageLoaded(b, imageView);
				onTaskDone();
			}
			
		}

		private class WebViewToBitmap extends WebView {
			private AtomicBoolean ready;
			private int width;
			private int height;
			private File file;

			public WebViewToBitmap(Context context, AttributeSet attrs, int defStyle) {
				super(context, attrs, defStyle);
			}

			public WebViewToBitmap(Context context, AttributeSet attrs) {
				super(context, attrs);
			}

			public WebViewToBitmap(Context context) {
				super(context);
			}

			/**
			 * Must be called before loadUrl, because it creates the ready flag that both callbacks
			 * read.
			 */
			public void setUp(int width, int height, File f) {
				this.ready = new AtomicBoolean(false);
				this.width = width;
				this.height = height;
				this.file = f;
				WebSettings settings = this.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setSupportZoom(true);
				settings.setBuiltInZoomControls(true);
				settings.setLoadWithOverviewMode(true);
				settings.setUseWideViewPort(true);
				
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				this.setLayoutParams(params);
				// The view is never attached to a window, so layout gives it its size by hand; the
				// captured bitmap later uses the same width and height.
				this.layout(0, 0, width, height);

				this.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						// Pictures drawn before the page finishes loading are ignored until this
						// flag is set.
						ready.set(true);
					}
				});
				
				setPictureListener(new PictureListener() {
					@Override
					@Deprecated
					public void onNewPicture(WebView view, Picture picture) {
						if (!ready.get()) return;
						onPageRendered();
						// Removing the listener means each WebView captures only once, on the
						// first picture after loading completes.
						view.setPictureListener(null);
					}
				});
				
			}
			
			/** Draws the loaded page into a bitmap, saves it as JPEG and hands it over */
			private void onPageRendered() {
				
				if (!ready.get()) {
					return;
				}
				// ARGB_8888 uses 4 bytes per pixel, so a 300 by 400 page takes 480,000 bytes.
				Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				final Canvas c = new Canvas(b);
				this.draw(c);
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(file);
					b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs even when writing the file fails, so the bitmap is still delivered and
					// the queue still advances.
					onWebviewLoaded(b);
				}
			}
		}
	}
	
}
