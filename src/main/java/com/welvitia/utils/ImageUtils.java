/*
 * Loads book cover thumbnails. checkCoverPath maps a cover URL or path onto a private covers
 * folder and starts a background download when no cached copy exists. getCover then decodes the
 * chosen path at a 150x200 sample size, either inline or through ImageLoader, which hands the
 * bitmap to a delegate on the UI thread. SVG covers get a placeholder image, and a null path falls
 * back to a thumbnail from ThumbUtils.
 */
package com.welvitia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.hereaderepubv2.R;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

public class ImageUtils {

	private static final int THUMB_LOAD_WIDTH = 150;
	private static final int THUMB_LOAD_HEIGHT = 200;

	/**
	 * Sizes layoutParams to the largest box with the image's aspect ratio that fits the screen.
	 * For a 300x600 image on a 1080x1920 screen, the ratio 0.5 is below 0.5625, so the height
	 * becomes 1920 and the width 0.5 * 1920 = 960.
	 */
	public static void fillDeviceKeepRatio(WindowManager manager, ViewGroup.LayoutParams layoutParams, final float width, final float height) {
		float ratio = width / height;

		Display display = manager.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);

		float screenWidth = point.x;
		float screenHeight = point.y;

		float ratioScreen = screenWidth / screenHeight;
		if (ratio > ratioScreen) {
			// image to large for screen but has to fill width
			layoutParams.width = (int) screenWidth;
			layoutParams.height = (int) (screenWidth / ratio);
		} else {
			// image smaller for screen
			layoutParams.width = (int) (ratio * screenHeight);
			layoutParams.height = (int) screenHeight;
		}
	}


	/**
	 * Returns null when async is true; the bitmap then arrives later through the delegate.
	 */
	public static Bitmap getCover(Activity activity, ThumbUtils.HTMLToBitmapInterface htmlToBitmapDelegate, ThumbUtils thumbUtils, EPUBManager loader, ImageView view, String coverUrl, boolean async) {
		coverUrl = checkCoverPath(activity, view, coverUrl);
		if (coverUrl != null && coverUrl.endsWith("svg")) { // TODO Utiliser MimeType ?
			return BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_preview);
		} else if (coverUrl != null) {
			if (async) {
				new ImageLoader(htmlToBitmapDelegate, view, coverUrl).execute(THUMB_LOAD_WIDTH, THUMB_LOAD_HEIGHT);
				return null;
			} else {
				Bitmap image = decodeSampledBitmapFromUri(coverUrl, THUMB_LOAD_WIDTH, THUMB_LOAD_HEIGHT);
				return image;
			}
		} else {
			thumbUtils = (thumbUtils == null ? new ThumbUtils(activity, htmlToBitmapDelegate, loader) : thumbUtils);
			return thumbUtils.getCoverThumb(view);
		}
	}
	
	/**
	 * Downloads into a temp file in the target's folder and renames it onto the target, so the
	 * cover path never holds a half-written image. On failure, or when the rename fails, the temp
	 * file is removed.
	 */
	private static class ImageDownloader extends AsyncTask<String, Void, Void> {
		private final WeakReference<ImageView> imageViewReference;
		private String filePath;

		public ImageDownloader(ImageView imageView, String filePath) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.filePath = filePath;
		}

		@Override
		protected Void doInBackground(String... urlString) {
			InputStream input = null;
			OutputStream output = null;
			File tmpFile = null;
			try {
				URL url = new URL(urlString[0]);
				URLConnection conn = url.openConnection();
				conn.connect();
				conn.getContentLength();
				input = new BufferedInputStream(url.openStream());

				File target = new File(this.filePath);
				tmpFile = File.createTempFile("cover", ".tmp", target.getParentFile());
				output = new FileOutputStream(tmpFile);

				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				output = null;
				if (!tmpFile.renameTo(target)) {
					tmpFile.delete();
				}
			} catch (Exception e) {
				closeQuietly(output);
				output = null;
				if (tmpFile != null) {
					tmpFile.delete();
				}
			} finally {
				closeQuietly(output);
				closeQuietly(input);
			}
			return null;

		}

		private static void closeQuietly(Closeable closeable) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (IOException e) {
				}
			}
		}

		@Override
		protected void onPostExecute(Void bitmap) {
		}
	}

	public static class ImageLoader extends AsyncTask<Integer, Void, Void> {
		private Bitmap bitmap;
		private ThumbUtils.HTMLToBitmapInterface delegate;
		private final WeakReference<ImageView> imageViewReference;
		private String filePath;

		public ImageLoader(ThumbUtils.HTMLToBitmapInterface delegate, ImageView imageView, String filePath) {
			this.delegate = delegate;
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.filePath = filePath;
		}

		@Override
		protected Void doInBackground(Integer... size) {
			this.bitmap = decodeSampledBitmapFromUri(this.filePath, size[0], size[1]);
			return null;

		}

		/**
		 * Runs on the UI thread. The view may be null if it was garbage collected in the meantime,
		 * and the delegate receives it as is.
		 */
		@Override
		protected void onPostExecute(Void run) {
			delegate.imageLoaded(bitmap, imageViewReference.get());
		}
	}
	
	/**
	 * For http(s) URLs the file name is the last path segment; any other string is appended whole
	 * to the covers folder. When a cached file exists, its local path is returned; otherwise a
	 * download starts and the input is returned unchanged. A name that resolves outside the
	 * folder, such as "../x.jpg", is returned unchanged with no download.
	 */
	public static String checkCoverPath(Context context, ImageView imageView, String coverPath) {
		String fileName;
		if (coverPath == null) {
			return null;
		} else {
			if (URLUtil.isHttpUrl(coverPath) || URLUtil.isHttpsUrl(coverPath)) {
				Uri uri = Uri.parse(coverPath);
				fileName = uri.getLastPathSegment();
			} else {
				fileName = coverPath;
			}
			String coverDir = getCoverPath(context);
			String filePath = coverDir + fileName;
			File file = new File(filePath);
			if (!isInsideDirectory(new File(coverDir), file)) {
				return coverPath;
			}
			file.getParentFile().mkdirs();
			if (!file.exists()) {
				new ImageDownloader(imageView, filePath).execute(coverPath);
				return coverPath;
			} else {
				return filePath;
			}
		}
	}
	
	private static boolean isInsideDirectory(File directory, File file) {
		try {
			// Canonical paths resolve ".." before the test, and the trailing separator stops a
			// sibling folder such as covers2 from matching the covers prefix.
			String base = directory.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The first pass reads only the dimensions into options, and the second decodes with the
	 * computed sample size. BitmapFactory returns null for a file it cannot decode.
	 */
	public static Bitmap decodeSampledBitmapFromUri(String pathName, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap decodeFile = BitmapFactory.decodeFile(pathName, options);
		return decodeFile;
	}

	
	public static String getCoverPath(Context context) {
		ContextWrapper cw = new ContextWrapper(context);
		File directory = cw.getDir("covers", Context.MODE_PRIVATE);
		// The path ends with a slash so that callers can append a file name directly.
		return directory.getAbsolutePath() + "/";
	}
	
	public static void clearCovers(Context context) {
		ContextWrapper contextWrapper = new ContextWrapper(context);
		File directory = contextWrapper.getDir("covers", Context.MODE_PRIVATE);
		if (directory.exists()) {
			// Only direct children are deleted; a subfolder that still holds files remains, since
			// File.delete does not remove non-empty directories.
			for (File file : directory.listFiles()) {
				file.delete();
			}
		}
	}
	
	/**
	 * Scales by the smaller dimension. A 600x800 portrait image with reqWidth 150 gives
	 * round(600/150) = 4, and an 800x600 landscape image with reqHeight 200 gives round(600/200) =
	 * 3. Images within both bounds keep 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (reqHeight <= 0 && reqWidth <= 0) {
			return 1;
		} else if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}
}
