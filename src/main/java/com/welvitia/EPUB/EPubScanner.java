/*
 * Finds book binary files in several storage locations, installs each one by extracting it into
 * its EPUB directory, and reports progress to listeners and, at the end, through a system
 * broadcast. scan() runs the worker on a new thread. The worker reads each file's EAN, fires a
 * discovery status, then calls performInstallation for every file. performInstallation loads or
 * builds an EPUBInfo, checks disk space and calls performExtraction, which tries HEEBArchive first
 * and falls back to plain zip extraction when that throws. Per-EPUB state in epubStatus and
 * epubInfos, and the cancel flag, are guarded by lockObject; every listener callback is posted to
 * the main thread.
 */
package com.welvitia.EPUB;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvitia.HEEB.HEEBArchive;
import com.welvitia.db.EPUBTable;
import com.welvitia.user.models.UserProduct;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.shared.OnProgressListener;
import com.welvitia.utils.EanUtils;
import com.welvitia.utils.FileUtils;
import com.welvitia.utils.Logger;
import com.welvitia.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class EPubScanner {

	/**
	 * Scanner-level status sent once after every binary has been processed, just before the
	 * broadcast from broadcastProcessEnd.
	 */
	public static final int PROCESS_END = 255;

	/**
	 * Status codes for listeners and epubStatus. SCANNING_BINARY_FILES and EPUBS_DISCOVERED go to
	 * the scanner-level callback, the rest to the per-EPUB one, and UNKNOWN is what queryStatus
	 * returns for an EAN never updated.
	 */
	public static final int UNKNOWN = 0;
	public static final int SCANNING_BINARY_FILES = 1;
	public static final int EPUBS_DISCOVERED = 2;
	public static final int EPUB_INSTALLATION_BEGIN = 3;
	public static final int EPUB_INSTALLATION_END = 4;
	public static final int INSUFFICIENT_DISK_SPACE = 5;
	public static final int INVALID_FILE_FORMAT = 7;
	public static final int INSTALLATION_CANCELLED = 8;

	private final Context context;
	/**
	 * Static, so every scanner instance posts its callbacks to the same main-thread handler;
	 * listeners therefore run on the UI thread, in posting order.
	 */
	static Handler mainHandler = new Handler(Looper.getMainLooper());


	/**
	 * EANs found in the worker's first pass, each kept once; getDiscoveredEpubs hands out this
	 * same list.
	 */
	private final List<String> eans = new ArrayList<String>();
	/**
	 * EPUBInfo objects for installations that actually started, searched by getEpub; additions are
	 * made under lockObject.
	 */
	private final List<EPUBInfo> epubInfos = new ArrayList<EPUBInfo>();

	// OnEpubScannerListeners
	private final List<OnEpubScannerListener> onEpubScannerListeners = new ArrayList<OnEpubScannerListener>();
	/**
	 * Guards isCancelled, epubInfos and epubStatus, which the worker thread writes while other
	 * threads may read them.
	 */
	private final Object lockObject = new Object();
	private boolean isCancelled = false;
	/**
	 * Two passes over one file list: the first gathers EANs so listeners learn what was found
	 * before any extraction begins, the second installs each file. For example, 5 files with 3
	 * installed, 1 of bad format and 1 cancelled end with success 3 and error 2.
	 */
	Runnable worker = new Runnable() {

		@Override
		public void run() {
			fireOnStatusChanged(SCANNING_BINARY_FILES);
			// scan mounting points
			final List<File> binaries = getBinaryFiles();

			for(final File file : binaries){
				final String ean = EanUtils.getEan(file);
				if(!StringUtils.isNullOrBlank(ean)){
					if(!getDiscoveredEpubs().contains(ean))
						getDiscoveredEpubs().add(ean);
				}
			}
			// EPUBS_DISCOVERED is sent only when at least one EAN was found.
			if(eans.size() > 0)
				fireOnStatusChanged(EPUBS_DISCOVERED);

			int success = 0;
			int error = 0;

			for(final File binary : binaries){
				// Files with a blank EAN and files skipped after cancel() both count as errors,
				// since performInstallation returns false for them.
				if(performInstallation(binary))	success++;
				else error++;
			}
			fireOnStatusChanged(PROCESS_END);
			broadcastProcessEnd(binaries.size(), success, error);
		}
	};

	public EPubScanner(Context context) {
		// A null context is rejected here because file lookup, extraction and the final broadcast
		// all depend on it.
		if(context == null)
			throw new IllegalArgumentException("Context must be set");

		this.context = context;
	}

	public Context getContext(){
		return this.context;
	}
	/**
	 * The flag is checked before each file, so a file already being extracted still finishes;
	 * nothing in this class resets it, so a cancelled instance stays cancelled.
	 */
	public void cancel(){
		synchronized (lockObject) {
			isCancelled = true;
		}
	}

	public boolean isCancelled(){
		synchronized (lockObject) {
			return isCancelled;
		}
	}

	/**
	 * Each call starts a new thread running the same worker; results reach the caller only through
	 * listeners and the end broadcast.
	 */
	public void scan() {
		new Thread(worker).start();
	}


	/**
	 * Returns the live list, not a copy, and the worker thread fills it.
	 */
	public List<String> getDiscoveredEpubs() {
		return this.eans;
	}

	/**
	 * Rescans all storage locations; true only if a file with this EPUB's EAN is found and still
	 * exists.
	 */
	public boolean exists(EPUBInfo epub){
		File binaryFile = getEpubFile(epub);
		if(binaryFile == null)
			return false;

		return binaryFile.exists();
	}

	/**
	 * Scans every location and reads each file's EAN; the first file whose EAN equals the EPUB's
	 * is returned, or null when none match.
	 */
	public File getEpubFile(EPUBInfo epub){
		for(final File binaryFile : getBinaryFiles()){
			String ean = EanUtils.getEan(binaryFile);
			if(!StringUtils.isNullOrBlank(ean)){
				if(epub.getEAN().equals(ean)){
					return binaryFile;
				}
			}
		}
		return null;
	}

	/**
	 * Same lookup as getEpubFile but keyed by an EAN string; files whose EAN reads as blank never
	 * match.
	 */
	public File getBinaryFile(String ean) {
		for(final File binaryFile : getBinaryFiles()){
			String binaryEAN = EanUtils.getEan(binaryFile);
			if(!StringUtils.isNullOrBlank(binaryEAN)){
				if(binaryEAN.equals(ean)){
					return binaryFile;
				}
			}
		}
		return null;
	}

	/**
	 * Collects files passing the .datas.binary filter from /mnt/, /storage, on Android 11 and
	 * later the app folder under /sdcard and the external files dir, plus the internal files dir.
	 * The first three lookups are each wrapped so a failure there is logged and the rest still
	 * run.
	 */
	List<File> getBinaryFiles(){
		File mounts = new File("/mnt/");
		final ArrayList<File> binaries = new ArrayList<File>();
 		try{
			FileUtils.loadFiles(mounts, binaries, ".datas.binary");
		}catch(Exception e){
 			Logger.error(e);
		}

		try{
			mounts = new File("/storage");
			if(mounts.exists()){
				FileUtils.loadFiles(mounts, binaries, ".datas.binary");
			}
		}catch(Exception e){
			Logger.error(e);
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			try{
				mounts = new File("/sdcard/Android/data/com.welvitia.hereaderepubv2/");
				if(mounts.exists()){
					FileUtils.loadFiles(mounts, binaries, ".datas.binary");
				}
			}catch(Exception e){
				Logger.error(e);
			}
		}

		File filesDir = getContext().getFilesDir();
		if(filesDir != null && filesDir.exists()){
			FileUtils.loadFiles(filesDir, binaries, ".datas.binary");
            Logger.error("filesDir = "+filesDir);
        }

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			File privateDir = getContext().getExternalFilesDir(null);
			if(privateDir != null && privateDir.exists()){
				FileUtils.loadFiles(privateDir, binaries, ".datas.binary");
                Logger.error("storageDir = "+privateDir);
			}
		}

		return binaries;
	}

	/**
	 * Installs one EPUB on the calling thread and returns quietly when no matching file is found.
	 * The flag is set on the caller's object here because performInstallation works on its own
	 * EPUBInfo from getEpubInfo.
	 */
	public void scan(EPUBInfo epub){
		File file = getEpubFile(epub);
		if(file == null)
			return;

		boolean success = performInstallation(file);

		if(success)
			epub.setInstalled(true);
		Log.d("EPubScanner", "scan("+file.getName()+"), status = "+success);
	}


	/**
	 * Steps for one file are: read the EAN, stop if cancelled, record the EPUBInfo, check space,
	 * then extract. Each outcome is stored through updateStatus, and only a completed extraction
	 * returns true. Cancelled and unreadable files are reported with a mock EPUBInfo, which is not
	 * added to epubInfos.
	 */
	boolean performInstallation(File binaryFile){
		String ean = EanUtils.getEan(binaryFile);
		if(!StringUtils.isNullOrBlank(ean)){
			if(isCancelled()){
				updateStatus(EPUBInfo.mock(ean), INSTALLATION_CANCELLED);
			}else{
				EPUBInfo epub = getEpubInfo(ean);
				synchronized (lockObject) {
					// Added before any status is sent so that getEpub can find it while
					// installation runs.
					epubInfos.add(epub); // used for update status
				}

				updateStatus(epub, EPUB_INSTALLATION_BEGIN);
				if(hasEnoughSpace(epub)){
					if(performExtraction(epub, binaryFile)){
						updateStatus(epub, EPUB_INSTALLATION_END);
						return true;
					}else
						updateStatus(epub, INVALID_FILE_FORMAT);
				}else
					updateStatus(epub, INSUFFICIENT_DISK_SPACE);

			}
		}else
			updateStatus( EPUBInfo.mock(ean), INVALID_FILE_FORMAT);

		return false;
	}

	/**
	 * Progress from HEEBArchive is halved before it is sent, so 0.8 is reported as 0.4. If
	 * building or extracting the archive throws, the file is read as a plain zip instead. On
	 * success the EPUB's data is fetched, it is marked installed and downloaded, and its row is
	 * written with EPUBTable.upsert.
	 */
	boolean performExtraction(final EPUBInfo epub, File binaryFile){
		fireOnProgressChanged(epub, 0);

		final EPUBManager epubManager = new EPUBManager(epub, getContext());

		OnProgressListener onProgressListener = new OnProgressListener() {

			@Override
			public void onProgressChanged(float progress) {
				fireOnProgressChanged(epub, progress/2);
			}
		};
		EPUBManager.OnProgressListener onProgressListener1 = new EPUBManager.OnProgressListener() {
			@Override
			public void updateProgress(int progress, int total) {
				fireOnProgressChanged(epub, 0.5f+((float)progress/total)/2);
			}
		};
		boolean isExtracted =false;
		try{
			isExtracted = new HEEBArchive(binaryFile.getAbsolutePath(), epubManager.getEPUBDirectory(), epub.getToken(), onProgressListener)
					.extract();
		}catch (Exception e){
			e.printStackTrace();
			// A false result from extract() does not reach this fallback; only an exception does.
			isExtracted = performSimpleEpubExtraction(epub, epubManager.getEPUBDirectory(), binaryFile);
		}
		if(isExtracted){
			epubManager.fetchEpubData();
			epub.setInstalled(true);
			epub.setDownloaded(true);
			EPUBTable.upsert(getContext(), epub);
		}

		return isExtracted;
	}

	/**
	 * Writes every zip entry below directory and reports progress as entries read over the zip's
	 * entry count; for example, the 3rd of 12 entries sends 0.25. An IOException on one entry is
	 * printed and the loop moves on, so true means the stream was read to its end, not that each
	 * entry was written.
	 */
	boolean performSimpleEpubExtraction(final EPUBInfo epub, String directory, File binaryFile){
		ZipInputStream zis = null;
		try
		{
			ZipFile zip = new ZipFile(binaryFile);
			Log.d("EPubScanner", "Extracting "+binaryFile.getPath()+"...");

			// The ZipFile is opened only to get the entry count used as the progress denominator;
			// the entries themselves are read through a ZipInputStream.
			int totalFiles = zip.size();

			// close Zip stream
			zip.close();

			// create file from its stream
			FileInputStream fis = new FileInputStream(binaryFile);
			BufferedInputStream bis = new BufferedInputStream(fis);

			zis = new ZipInputStream(bis);
			ZipEntry ze;
			int counter = 0;
			while ((ze = zis.getNextEntry()) != null){
				counter++;


				float progress = ((float)counter/totalFiles); // share of extracted files
				try{
					fireOnProgressChanged(epub, progress);

					// Directory entries only create their folder and produce no file.
					if (ze.isDirectory())
					{
						new File(directory + "/" + ze.getName()).mkdir();
						continue;
					}

					// Canonical paths resolve any .. parts in the entry name before the prefix
					// check below; adding the separator stops a sibling folder whose name merely
					// starts with the same text from passing.
					File out = new File(directory, ze.getName());
					// skip entries that would be written outside the target directory
					if(!out.getCanonicalPath().startsWith(new File(directory).getCanonicalPath() + File.separator)){
						zis.closeEntry();
						continue;
					}
					// Entries may arrive without their directory entries, so missing parent
					// folders are created here.
					if(!out.getParentFile().exists())
						out.getParentFile().mkdirs();

					ByteArrayOutputStream output = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int count = 0;
					// Stream the file
					String fname = ze.getName();
					FileOutputStream fos = new FileOutputStream(directory+"/"+fname);
					try{
						// Copies the entry in chunks of up to 4096 bytes until read returns -1 at
						// the end of the current entry.
						while ((count = zis.read(buffer)) != -1){
							output.write(buffer, 0, count);
							fos.write(output.toByteArray());
							output.reset();
						}
					}finally{
						fos.close();
					}
					zis.closeEntry();

				}catch(IOException e){
					e.printStackTrace();
				}
			}

			// Once we're done Unzipping
			zis.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if(zis != null){
				try{
					zis.close();
				}catch(IOException ignored){
				}
			}
			return false;
		}
	}

	/**
	 * Uses the stored record for this EAN when there is one. Otherwise it builds a default whose
	 * name is the EAN and whose uid is the EAN followed by -ANDROID. Either way it is marked
	 * downloaded before being returned.
	 */
	EPUBInfo getEpubInfo(String ean){
		EPUBInfo epub = EPUBTable.getEpubInfo(getContext(), ean);
		if(epub == null){
			epub = new EPUBInfo();
			epub.setEAN(ean);
			epub.setName(ean);
			epub.setToken("THEO2009");
			epub.setUid(ean+"-ANDROID");
			epub.setDateModified(new Date());
			epub.setReaderLabel(UserProduct.ProductReaderType.EPUB.name());
		}
		epub.setDownloaded(true);
		return epub;
	}


	/**
	 * Listener callbacks, all run on the main thread: a scanner-wide status, a per-EPUB status and
	 * per-EPUB progress.
	 */
	public static interface OnEpubScannerListener {
		public abstract void onStatusChanged(EPubScanner epubScanner, int status);
		public abstract void onStatusChanged(EPUBInfo epub, int status);
		public abstract void onProgressChanged(EPUBInfo epub, float progress);
	}



	/**
	 * Adding the same listener twice has no effect.
	 */
	public void addOnEpubScannerListener(OnEpubScannerListener onEpubScannerListener) {
		if(!this.onEpubScannerListeners.contains(onEpubScannerListener))
			this.onEpubScannerListeners.add(onEpubScannerListener);
	}

	public void removeOnEpubScannerListener(OnEpubScannerListener onEpubScannerListener) {
		this.onEpubScannerListeners.remove(onEpubScannerListener);
	}

	/**
	 * Returns the last status updateStatus stored for this EAN, or UNKNOWN if none was stored.
	 */
	public int queryStatus(String ean) {
		synchronized (lockObject) {
			return epubStatus.containsKey(ean) ? epubStatus.get(ean) : UNKNOWN;
		}
	}

	public EPUBInfo getEpub(String ean) {
		return getEpub(ean, true);
	}

	/**
	 * Linear search of epubInfos by EAN. When nothing matches, createIfNotExists decides between a
	 * new mock, which is not stored, and null.
	 */
	public EPUBInfo getEpub(String ean, boolean createIfNotExists) {
		synchronized (lockObject) {
			for(EPUBInfo epub : epubInfos){
				if(epub.getEAN().equals(ean))
					return epub;
			}
		}
		return createIfNotExists ? EPUBInfo.mock(ean) : null;
	}

	/**
	 * Storing Status of every EPUB by EAN
	 */
	private final Hashtable<String, Integer> epubStatus = new Hashtable<String, Integer>();

	/**
	 * Checks if there is enough room to install the specified epub 
	 */
	boolean hasEnoughSpace(EPUBInfo epub){
		// space = file size * compression coef.
		long space = (long) (epub.getSize() * 2.5);
		// Needs strictly more free space than 2.5 times the EPUB size on the internal files
		// partition; a size of 1,000,000 needs more than 2,500,000 usable bytes.
		File path = new File(Application.getContext().getFilesDir().getAbsolutePath());
		long usableSpace = path.getUsableSpace();
		return (usableSpace > space);
	}

	/**
	 * Status is stored only for a non-null EAN, since Hashtable rejects null keys, and a newer
	 * status replaces the previous one. Listeners are notified either way.
	 */
	void updateStatus(EPUBInfo epub, int status){
		synchronized (lockObject) {
			if(epub.getEAN() != null)
				epubStatus.put(epub.getEAN(), status);
		}

		fireOnStatusChanged(epub, status);
	}

	/**
	 * Posts to the main thread, so this returns at once and listeners receive the values later.
	 */
	void fireOnStatusChanged(final EPUBInfo epub, final int status){
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				for (Iterator<OnEpubScannerListener> iterator = onEpubScannerListeners.iterator(); iterator.hasNext();) {
					final OnEpubScannerListener listener = iterator.next();

					listener.onStatusChanged(epub, status);
				}
			}
		});
	}


	/**
	 * Passes the scanner itself with a status such as SCANNING_BINARY_FILES or PROCESS_END.
	 */
	void fireOnStatusChanged(final int status){
		final EPubScanner self = this;
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				for (Iterator<OnEpubScannerListener> iterator = onEpubScannerListeners.iterator(); iterator.hasNext();) {
					final OnEpubScannerListener listener = iterator.next();

					listener.onStatusChanged(self, status);
				}
			}
		});
	}

	/**
	 * Values are passed on as given; performExtraction sends 0 first, then scaled values.
	 */
	void fireOnProgressChanged(final EPUBInfo epub, final float progress){
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				for (Iterator<OnEpubScannerListener> iterator = onEpubScannerListeners.iterator(); iterator.hasNext();) {
					final OnEpubScannerListener listener = iterator.next();

					listener.onProgressChanged(epub, progress);
				}
			}
		});
	}

	/**
	 * Sent once per worker run with the number of files scanned and how many were installed or
	 * failed; success plus error equals the total, since each file adds to exactly one.
	 */
	void broadcastProcessEnd(int total, int success, int error){
		Intent intent = new Intent("EDUCADHOC_INSTALLATION_END");
		intent.putExtra("EXTRA_SCANNED_FILES", total);
		intent.putExtra("EXTRA_SUCCESS_COUNT", success);
		intent.putExtra("EXTRA_ERROR_COUNT", error);
		getContext().sendBroadcast(intent);

	}
}
