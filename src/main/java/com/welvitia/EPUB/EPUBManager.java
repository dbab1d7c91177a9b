/*
 * Manages one EPUB book on the device: where its archive and extracted folder live, getting and
 * extracting it, and reading its parsed package, reader, table-of-contents, alternates and
 * resources files for page, spread and thumbnail lookups. setUp derives the archive path and
 * extraction directory from the EPUBInfo and syncs its downloaded and installed flags with the
 * file system. The parsed documents are loaded lazily and cached in fields, and the package
 * document needs the container to be parsed first. A download comes from a local binary or a URL.
 * Extraction runs in UnzipFile, which ends in notifyDone; that refreshes the book's metadata and
 * reports to the activity. Shared state such as actionState, progressBar and epub.progress is read
 * and written by the inner tasks as they run.
 */
package com.welvitia.EPUB;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.service.ServiceProvider;
import com.welvitia.EPUB.parser.EPUBAlternates;
import com.welvitia.EPUB.parser.EPUBContainer;
import com.welvitia.EPUB.parser.EPUBMetadata;
import com.welvitia.EPUB.parser.EPUBMetadata.EPUBRenditionSpread;
import com.welvitia.EPUB.parser.EPUBMetadataDCElement;
import com.welvitia.EPUB.parser.EPUBPackageDocument;
import com.welvitia.EPUB.parser.EPUBReader;
import com.welvitia.EPUB.parser.EPUBReaderMetadata;
import com.welvitia.EPUB.parser.EPUBRessources;
import com.welvitia.EPUB.parser.EPUBSpineItemref;
import com.welvitia.EPUB.parser.EPUBToc;
import com.welvitia.EPUB.parser.EPUBTocPage;
import com.welvitia.HEEB.HEEBArchive;
import com.welvitia.db.EPUBTable;
import com.welvitia.db.ResourceTable;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.fulltext.FullTextManager;
import com.welvitia.reader.UDMaker;
import com.welvitia.service.context.ContextService;
import com.welvitia.service.download.DownloadRequest;
import com.welvitia.service.download.DownloadService;
import com.welvitia.service.filesystem.FileSystemService;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.shared.Config;
import com.welvitia.utils.ControlUriUtils;
import com.welvitia.utils.FileUtils;
import com.welvitia.utils.Logger;
import com.welvitia.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FilenameUtils;

public class EPUBManager {


	/**
	 * Progress callback with an item index and a total; UnzipFile implements it so the archive
	 * extractor can report how many entries are done.
	 */
	public interface OnProgressListener {
		void updateProgress(int value, int total);
	}

	/**
	 * Current long-running operation, read by setProgressView to choose the progress drawable;
	 * notifyDone resets it to NONE after a successful extraction.
	 */
	private enum ActionState {
		DOWNLOADING,
		UNZIPPING,
		NONE
	}

	/**
	 * True when download found a local binary for this EAN instead of a remote URL; this selects
	 * the local-install progress drawable.
	 */
	private boolean offlineInstallation = false;
	private EPUBInfo epub;

	private EPUBContainer epubContainer;
	private EPUBReader epubReader;
	private EPUBAlternates epubAlternates;
	private EPUBRessources epubRessources;
	private EPUBToc epubTOC;
	private EPUBPackageDocument epubPackageDocument;


	/**
	 * Path of the downloaded archive, always the extraction directory path plus ".epub", so it
	 * sits next to the folder it is extracted into.
	 */
	private String epubFile;
	private String epubDirectory;
	private String epubURL;
	private boolean portraitMode;
	private ActionState actionState;
	private String fileName;
	private IEPUBActivity epubActivity;
	/**
	 * Page index kept for callers; nothing in this class reads it.
	 */
	private int currentPageNumber;
	/**
	 * Progress bar shared with the inner tasks; UnzipFile.onPostExecute clears it so a finished
	 * extraction no longer drives the view.
	 */
	private ProgressBar progressBar;


	public EPUBManager(EPUBInfo epub, Context context) {
		long timeStart = System.currentTimeMillis();
		setUp(epub, context);
		long timeEnd = System.currentTimeMillis();

		// Reports how long setUp took, in seconds.
		Log.d(this.getClass().getCanonicalName(), "fin setup:" + ((float)(timeEnd - timeStart) / 1000) + "seconds");
	}

	/**
	 * Sets portraitMode after setUp and then parses reader, TOC, alternates and resources straight
	 * from their XML files. Resources are read from XML here with no listener, skipping the
	 * database lookup that loadEpubRessources does first.
	 */
	public EPUBManager(EPUBInfo epub, Context context, boolean portraitMode) {
		setUp(epub, context);
		this.portraitMode = portraitMode;

		epubReader = EPUBReader.fromXml(getReaderXmlHref());
		epubTOC = EPUBToc.fromXml(getTOCXmlHref());
		epubAlternates = EPUBAlternates.fromXml(getAlternatesXmlHref());
		epubRessources = EPUBRessources.fromXml(null,getRessourcesXmlHref());
	}

	/**
	 * Keeps the activity, which setProgressView, unzip(String, boolean) and notifyDone need for
	 * drawables, the UI thread and completion reports.
	 */
	public EPUBManager(EPUBInfo epub, IEPUBActivity activity) {
		setUp(epub, activity.getContext());
		this.epubActivity = activity;
	}


	/**
	 * With a non-null epub, the directory comes from the EPUBInfo or else from the storage
	 * directory plus the EAN, and the archive path adds ".epub"; for example a directory
	 * ".../extractedepubs/123" gives the archive ".../extractedepubs/123.epub". With a null epub,
	 * as fetchEpubData calls it, the paths are kept and only the flags are checked again.
	 */
	private void setUp(EPUBInfo epub, Context context) {
		if (epub != null) {
			this.epub = epub;
			epubURL = ControlUriUtils.modityEpubUrl(context, epub.getUrl());
			fileName = epub.getEAN();

			if (epub.getDirectory() != null) {
				epubDirectory = epub.getDirectory();
				epubFile = epubDirectory + ".epub";

			} else {
				if (context != null) {
					File parent = getEpubRootDirectory(fileName);
					epubDirectory = parent.getAbsolutePath();
					epubFile = epubDirectory + ".epub";
				}
			}
		}

		// The downloaded flag is only ever raised here, never cleared, so a book marked as
		// downloaded stays that way even if the archive is gone.
		if (!this.epub.isDownloaded()) this.epub.setDownloaded(isEPUBDownloaded());
		this.epub.setInstalled(isEPUBExtracted());
		// A book counts as installed once META-INF/container.xml exists; the archive is then
		// deleted, since the extracted folder replaces it.
		if (isEPUBExtracted()) {
			this.epub.setDirectory(epubDirectory);

			// if epub is installed
			//delete zip file of epub
			new File(epubFile).delete();
		}
	}

	public boolean isOfflineInstallation() {
		return offlineInstallation;
	}

	private String getReaderXmlHref() {
		return epubDirectory + "/META-INF/reader.xml";
	}

	public String getTOCXmlHref() {
		return epubDirectory + "/META-INF/toc.xml";
	}

	private String getAlternatesXmlHref() {
		return epubDirectory + "/META-INF/alternate.xml";
	}

	private String getRessourcesXmlHref() {
		return epubDirectory + "/META-INF/ressources.xml";
	}

	/**
	 * Creates the folder at once, so its existence says nothing about extraction; isEPUBExtracted
	 * checks container.xml instead.
	 */
	public static File getEpubRootDirectory(String fileName) {
		File file =  new File(getEpubStorageDirectory(), fileName);
		file.mkdirs();
		return file;
	}


	private Boolean isEPUBDownloaded() {
		return new File(epubFile).exists();
	}

	private Boolean isEPUBExtracted() {
		return new File(epubDirectory + "/META-INF/container.xml").exists();
	}


	/**
	 * App-private directory that holds every extracted book, created on first use.
	 */
	public static File getEpubStorageDirectory() {
		File dir = Application.getContext().getDir("extractedepubs", Context.MODE_PRIVATE);
		dir.mkdirs();
		return dir;
	}

	/**
	 * Parses and caches every document up front. The container goes first because the package
	 * document path comes from it.
	 */
	public void init() {
		getEpubContainer();
		getEpubPackageDocument();
		getEpubReader();
		getEpubAlternates();
		getEpubRessources();
		getEpubTOC();

	}

	/**
	 * Fills in cover, title, authors, publisher and size from the extracted package, keeping any
	 * value the EPUBInfo already has. Nothing happens until container.xml exists, and exceptions
	 * are printed and dropped, so a broken package leaves the fields that were not filled yet
	 * unset.
	 */
	public void fetchEpubData() {
		setUp(null, null);

		if (isEPUBExtracted()) {
			try {
				if (epub.getCover() == null) {
					String cover = getCover();
					if (cover != null) {
						epub.setCover(cover);
					}
				}

				EPUBMetadata epubMetadata = getEpubPackageDocument().metadata;

				if (epubMetadata != null) {

					Locale defaultLocale = Locale.getDefault();

					//set all data from the epub package
					//but dont override data already set in the xml data file
					if (epub.getTitle() == null) {
						// getByLang picks the title entry that matches the device locale from the
						// package's list.
						EPUBMetadataDCElement titleElement = EPUBMetadataDCElement.getByLang(defaultLocale, epubMetadata.titles);
						if (titleElement != null)
							epub.setTitle(titleElement.value);
					}

					if (epub.getAuthors() == null) {
						EPUBMetadataDCElement elementCreator = EPUBMetadataDCElement.getByLang(defaultLocale, epubMetadata.creators);
						if (elementCreator != null) {
							epub.setAuthors(elementCreator.value);
						}
					}

					if (epub.getEditors() == null) {
						EPUBMetadataDCElement elementPublisher = EPUBMetadataDCElement.getByLang(defaultLocale, epubMetadata.publishers);
						if (elementPublisher != null) {
							epub.setEditors(elementPublisher.value);
						}
					}
				}

				// A size of 0 is taken to mean not yet known, and it is replaced by the extracted
				// folder's total size.
				if (epub.getSize() == 0) {
					epub.setSize(FileUtils.getFolderSize(new File(epubDirectory)));
				}


			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void setProgressView(ProgressBar progressBar) {
		this.progressBar = progressBar;

		// The drawable depends on actionState, so call this after download or unzip has set the
		// state; epubActivity must be set for the two drawable cases.
		if (progressBar != null) {
			switch (actionState) {
				case DOWNLOADING:
					progressBar.setProgressDrawable(ContextCompat.getDrawable(epubActivity.getActivity(),isOfflineInstallation() ? R.drawable.install_local_progressbar : R.drawable.download_progressbar));
					break;
				case UNZIPPING:
					progressBar.setProgressDrawable(ContextCompat.getDrawable(epubActivity.getActivity(),R.drawable.install_progressbar));
					break;
				default:
					break;
			}
		}
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public EPUBInfo getEpub() {
		return epub;
	}

	/**
	 * Removes the extracted files, the page-region previews, the resource rows and the full-text
	 * search entries for this EAN. The EPUBInfo object and its table row are left alone.
	 */
	public void removeEpub() {
		deleteRecursive(new File(epubDirectory));
		UDMaker.removeUDPreviews(this);
		ResourceTable.deleteEpub(this);
		EPUBPageInfo.deleteFromSearchTable(getEpub().getEAN());
	}

	public String getPagesBaseDir() {
		return getEpubPackageDocument().getRootDirectory();
	}

	/**
	 * The thumbnails folder sits in the package root; it is created when missing, and the result
	 * ends with "/" so file names can be appended directly.
	 */
	public String getThumbsDirectory() {
		File dir = new File(getPagesBaseDir() + "vignettes");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dir.getAbsolutePath() + "/";
	}

	public File getThumbFile(String absoluteHref, int index) {
		String thumb = getThumb(absoluteHref, index);

		if (thumb == null) {
			return null;
		}
		else {
			return new File(thumb);
		}
	}

	/**
	 * First tries the reader.xml thumb_pattern. "%page%" becomes the TOC page's real page and
	 * "%idref%" its idref; with no TOC page, "%page%" becomes index + 1, so index 0 gives "1". The
	 * package root is prefixed when the result lacks it. If that file is missing, it tries <thumbs
	 * dir><absoluteHref>.jpg, then .png. It returns an absolute path or null.
	 */
	public String getThumb(String absoluteHref, int index) {
		File file = null;

		if (epubReader != null) {
			EPUBReaderMetadata readerMetaData = epubReader.getMetadataObjectByKey(EPUBReader.Reader_Metadata_Keys.thumb_pattern);

			if (readerMetaData != null) {
				EPUBTocPage epubTocPage = null;
				EPUBToc epubToc = getEpubTOC();
				if (epubToc != null) {
					epubTocPage = epubToc.getPageAt(index);
				}

				String thumbHref;
				if (epubTocPage != null) {
					thumbHref = readerMetaData.value.replace("%page%", epubTocPage.realPage).replace("%idref%", epubTocPage.idref);
				} else {
					thumbHref = readerMetaData.value.replace("%page%", (index+1) + "");
				}

				//adding page base directory if there is not
				if (!thumbHref.contains(getPagesBaseDir()))
					thumbHref = getPagesBaseDir() + thumbHref;


				file = new File(thumbHref);
			}
		}

		//test file formats
		if (file == null || !file.exists()) {
			String prefix = getThumbsDirectory();

			file = new File(prefix + absoluteHref + ".jpg");
			if (!file.exists()) file = new File(prefix + absoluteHref + ".png");
		}


		if (file != null && file.exists()) return file.getAbsolutePath();
		else return null;

	}

	/**
	 * With a page list, each page's thumbnail is resolved by position and pages without one are
	 * skipped; with null, every file in the thumbnails folder is taken. Any exception is printed
	 * and the list built so far is returned, possibly unsorted.
	 */
	public List<String> getThumbs(List<String> pages) {
		List<String> thumbsList = null;
		try {
			thumbsList = new ArrayList<String>();
			String prefix = getThumbsDirectory();
			if (pages != null) {
				for (int i = 0; i < pages.size(); i++) {
					String id = pages.get(i);
					String path = getThumb(id, i);
					if (path != null)
						thumbsList.add(path);
				}
			} else {
				File file = new File(prefix);
				if (file.exists()) {
					File[] files = file.listFiles();
					for (File f : files) {
						thumbsList.add(f.getAbsolutePath());
					}
				}
			}

			Collections.sort(thumbsList, new CustomComparator());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return thumbsList;
	}

	/**
	 * Orders paths by the number between "Page_" and ".jpg", so ".../Page_2.jpg" comes before
	 * ".../Page_10.jpg", where plain text order would put 10 first.
	 */
	private class CustomComparator implements Comparator<String> {
		@Override
		public int compare(String o1, String o2) {
			int p1 = getPageFromPath(o1);
			int p2 = getPageFromPath(o2);
			return p1 == p2 ? 0 : (p1 < p2 ? -1 : 1);
		}

		private int getPageFromPath(String path) {
			int beginIndex = path.indexOf("Page_") + 5;
			int endIndex = path.indexOf(".jpg");
			return Integer.parseInt(path.substring(beginIndex, endIndex));
		}
	}


	/**
	 * Deletes children before their parent, because File.delete only removes empty directories.
	 */
	private void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}

	public String getAbsolutePagePath(int pageNumber) {
		return getPagesBaseDir() + getRelativePagePath(pageNumber);
	}

	/**
	 * The index selects a manifest item, not a spine item.
	 */
	public String getRelativePagePath(int pageNumber) {
		return getEpubPackageDocument().getManifestItem(pageNumber).href;
	}

	public String getPageId(int pageNumber) {
		return getEpubPackageDocument().getManifestItem(pageNumber).id;
	}

	/**
	 * Cached after the first parse; the path is the extraction directory plus the href given by
	 * container.xml.
	 */
	public EPUBPackageDocument getEpubPackageDocument() {
		if( epubPackageDocument == null)
			epubPackageDocument = EPUBPackageDocument.fromXml(epubDirectory + "/" + getEpubContainer().getPackageDocumentHref());
		return epubPackageDocument;
	}

	public EPUBContainer getEpubContainer() {
		if (epubContainer == null)
			epubContainer = EPUBContainer.fromXml(getContainerXmlHref());
		return epubContainer;
	}

	private String getContainerXmlHref() {
		return epubDirectory + "/META-INF/container.xml";
	}

	/**
	 * In double-page mode two pages share one view-pager slot, and an odd count or a first page on
	 * the right gives page 0 a slot of its own. For example, 10 pages with a right-hand first page
	 * gives 1 + 5 = 6 slots, 9 pages gives 1 + 4 = 5, and 10 pages otherwise gives 5. In single
	 * mode the slot count equals the page count.
	 */
	public int getViewPagerCount() {
		int pagesCount = getTotalPageCount();

		if (pagesCount != 0) {
			if (inDoublePageMode()) {

				int isFirstPageSingle = pagesCount % 2;

				if (isFirstPageSingle == 0 && getPageSpread(0).equals(EPUBSpineItemref.EPUBPageSpread.page_spread_right)) {
					isFirstPageSingle = 1;
				}

				pagesCount = isFirstPageSingle + pagesCount / 2;

			}
		}

		return pagesCount;
	}

	/**
	 * Maps a real page index to a view-pager slot in double-page mode; index 0 always stays 0. If
	 * page 0 is on the right, odd pages round up, so 3 and 4 both give 2. Otherwise they round
	 * down, so 3 gives 1 and 4 gives 2.
	 */
	public int getVirtualPageNb(int pageNumber) {
		int newPageNb = pageNumber;
		int pagesCount = getTotalPageCount();

		if (pagesCount != 0 && pageNumber != 0) {
			if (inDoublePageMode()) {
				if (getPageSpread(0).equals(EPUBSpineItemref.EPUBPageSpread.page_spread_right)) {
					int isOffset = pageNumber % 2;
					pageNumber += isOffset;
					newPageNb = pageNumber / 2;
				} else {
					int isOffset = pageNumber % 2;
					pageNumber -= isOffset;
					newPageNb = pageNumber / 2;
				}
			}
		}
		return newPageNb;
	}

	/**
	 * Inverse of getVirtualPageNb, giving the first real page of a slot. If page 0 is on the
	 * right, slot 2 gives 3; otherwise slot 2 gives 4. Slot 0 stays 0.
	 */
	public int getRealPageNb(int pageNumber) {
		int newPageNb = pageNumber;
		int pagesCount = getTotalPageCount();

		if (pageNumber != 0 && pagesCount != 0) {
			if (inDoublePageMode()) {
				if (getPageSpread(0).equals(EPUBSpineItemref.EPUBPageSpread.page_spread_right)) {
					newPageNb = 2 * pageNumber - 1;
				} else {
					newPageNb = pageNumber * 2;
				}
			}
		}
		return newPageNb;
	}

	// When the orientation changes, we need to get a virtual page number according to our stored real one
	public int getPageNbOnOrientationChange(boolean isLandscapeEnabled, int pageNumber) {
		// Does not check the spread metadata. Entering landscape maps 3 to 5; leaving it maps 5 to
		// 3 through integer division.
		int newPageNb = pageNumber;
		int pagesCount = getTotalPageCount();

		if (pageNumber != 0 && pagesCount != 0) {
			if (isLandscapeEnabled) {
				newPageNb = pageNumber * 2 - 1;
			} else {
				newPageNb = pageNumber / 2 + 1;
			}
		}
		return newPageNb;
	}

	/**
	 * Counts spine items. Any exception, such as a package that did not parse, gives 0, and the
	 * paging methods then leave page numbers unchanged.
	 */
	public int getTotalPageCount() {
		try {
			return getEpubPackageDocument().getSpineItems().size();
		} catch (Exception e) {
			return 0;
		}
	}

	public int getCurrentPageNb() {
		return currentPageNumber;
	}
	public void setCurrentPageNb(int pageNumber) {
		currentPageNumber = pageNumber;
	}

	/**
	 * An index past the spine end gives left. A page without a spread value gives no_spread. A
	 * page whose next page lacks a spread also gives no_spread. For the last page, the next lookup
	 * throws and the answer is left. Otherwise the answer is right when the page is marked right
	 * and left for anything else.
	 */
	public EPUBSpineItemref.EPUBPageSpread getActualPageSpread(int pageNumber) {

		List<EPUBSpineItemref> spineItems = getEpubPackageDocument().getSpineItems();

		if(spineItems.size() > pageNumber ) {
			EPUBSpineItemref.EPUBPageSpread pageNumberSpread =spineItems.get(pageNumber).getPageSpread();

			if (pageNumberSpread != null) {
				try {
					EPUBSpineItemref.EPUBPageSpread nextPageSpread = spineItems.get(pageNumber + 1).getPageSpread();

					if (nextPageSpread != null) {
						if(pageNumberSpread.equals(EPUBSpineItemref.EPUBPageSpread.page_spread_right)) {
							return EPUBSpineItemref.EPUBPageSpread.page_spread_right;
						}
						return EPUBSpineItemref.EPUBPageSpread.page_spread_left;
					}
				}
				catch (IndexOutOfBoundsException e) {
					return EPUBSpineItemref.EPUBPageSpread.page_spread_left;
				}
			}
			return EPUBSpineItemref.EPUBPageSpread.page_spread_no_spread;
		}
		else {
			return EPUBSpineItemref.EPUBPageSpread.page_spread_left;
		}

	}

	/**
	 * In single-page mode every page reports no_spread, whatever the spine says.
	 */
	public EPUBSpineItemref.EPUBPageSpread getPageSpread(int pageNumber) {
		EPUBSpineItemref.EPUBPageSpread pageSpread;

		if(inDoublePageMode()) {
			pageSpread = getActualPageSpread(pageNumber);
		}
		else {
			pageSpread = EPUBSpineItemref.EPUBPageSpread.page_spread_no_spread;
		}
		return pageSpread;
	}

	/**
	 * Follows the package's rendition:spread value: none never, both always, auto and landscape
	 * only in landscape, portrait only in portrait. A missing value means single pages.
	 */
	public boolean inDoublePageMode() {
		EPUBRenditionSpread spread = getEpubPackageDocument().metadata.getRenditionSpread();

		if (spread != null) {
			if (spread.equals(EPUBRenditionSpread.none)) {
				return false;
			} else if (spread.equals(EPUBRenditionSpread.both)) {
				return true;
			} else if (spread.equals(EPUBRenditionSpread.auto)) {
				return !portraitMode;
			} else if (spread.equals(EPUBRenditionSpread.portrait)) {
				return portraitMode;
			} else if (spread.equals(EPUBRenditionSpread.landscape)) {
				return !portraitMode;
			}
		}
		return false;
	}

	public boolean isRightPageSpread(int pageNumber) {
		return false;
	}

	public boolean isPortraitMode() {
		return portraitMode;
	}

	public void setPortraitMode(boolean portraitMode) {
		this.portraitMode = portraitMode;
	}

	/**
	 * Unlike inDoublePageMode, this ignores orientation for portrait and landscape and only asks
	 * whether some orientation can show spreads.
	 */
	public boolean canBeDoublePageMode() {
		EPUBRenditionSpread spread = getEpubPackageDocument().metadata.getRenditionSpread();

		if (spread != null) {
			if (spread.equals(EPUBRenditionSpread.none)) {
				return false;
			} else if (spread.equals(EPUBRenditionSpread.both)) {
				return true;
			} else if (spread.equals(EPUBRenditionSpread.auto)) {
				return !portraitMode;
			} else if (spread.equals(EPUBRenditionSpread.portrait)) {
				return true;
			} else if (spread.equals(EPUBRenditionSpread.landscape)) {
				return true;
			}
		}
		return false;
	}

	public EPUBReader getEpubReader() {
		if (epubReader == null) {
			long st = System.currentTimeMillis();
			epubReader = EPUBReader.fromXml(getReaderXmlHref());
			long et = System.currentTimeMillis();

			Log.d(this.getClass().getCanonicalName(), "fin parse EPUBReader:" + ((float)(et - st) / 1000) + "seconds");
		}
		return epubReader;
	}

	public EPUBAlternates getEpubAlternates() {
		if (epubAlternates == null) {
			epubAlternates = EPUBAlternates.fromXml(getAlternatesXmlHref());
		}
		return epubAlternates;
	}

	/**
	 * Never returns a stale null once loading succeeds, because loadEpubRessources caches the
	 * result in the field.
	 */
	public EPUBRessources getEpubRessources() {
		loadEpubRessources(null);
		return epubRessources;
	}

	/**
	 * Runs only while nothing is cached. The resource database is tried first by EAN, and reading
	 * ressources.xml, which reports progress to the listener, is the fallback.
	 */
	public void loadEpubRessources(OnProgressListener listener) {
		if (epubRessources == null) {
			long st = System.currentTimeMillis();

			Log.d(this.getClass().getCanonicalName(), "find EPUBRessources in database:" + ((float)(System.currentTimeMillis() - st) / 1000) + "seconds");
			EPUBRessources epubRessources = CoreDataManager.getInstance().getResourceDataManager().loaEpubResources(getEpub().getEAN());

			//search resources in database
			if (epubRessources != null) {
				this.epubRessources = epubRessources;
			}
			else {
				//if resources not found in database, parse xml
				Log.d(this.getClass().getCanonicalName(), "parse EPUBRessources from xml:" + ((float)(System.currentTimeMillis() - st) / 1000) + "seconds");
				this.epubRessources = EPUBRessources.fromXml(listener,getRessourcesXmlHref());
			}
		}
	}



	public EPUBToc getEpubTOC() {
		if (epubTOC == null) {
			long st1 = System.currentTimeMillis();
			epubTOC = EPUBToc.fromXml(getTOCXmlHref());
			long et1 = System.currentTimeMillis();

			Log.d(this.getClass().getCanonicalName(), "fin parse EPUBToc:" + ((float)(et1 - st1) / 1000) + "seconds");
		}
		return epubTOC;
	}

	/**
	 * Absolute path of the package's TOC document when that file exists, else null; a missing TOC
	 * item throws inside the try and also gives null.
	 */
	public String getTOCHtmlHref() {
		try {
			File toc = new File(getPagesBaseDir() + getEpubPackageDocument().getTocItem().href);

			if (toc.exists()) {
				return toc.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}




	public String getTOCResourceHtmlHref() {
		try {
			File toc = new File(getPagesBaseDir() + getEpubPackageDocument().getTocResourceItem().href);

			if (toc.exists()) {
				return toc.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same lookup for the cover item; fetchEpubData stores the result when the book has no cover
	 * yet.
	 */
	public String getCover() {
		try {
			File cover = new File(getPagesBaseDir() + getEpubPackageDocument().getCoverItem().href);

			if (cover.exists()) {
				return cover.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * A local binary found by EPubScanner is queued directly. Otherwise the URL is chosen in order
	 * of priority: the manual binary path if set, else epubURL; the remote URL when an update is
	 * available, which is also saved to the table; and, above both, "<baseUrl>/<EAN>.datas.binary"
	 * when baseUrl is set. Returns false only when forceLocal is set and no local binary exists.
	 */
	public boolean download(String baseUrl, boolean forceLocal) {
		File localPath = new EPubScanner(Application.getContext()).getBinaryFile(epub.getEAN());
		offlineInstallation = localPath != null;
		actionState = ActionState.DOWNLOADING;

		// actionState and offlineInstallation are already set here even when the method returns
		// false.
		if (forceLocal && localPath == null) {
			return false;
		}

		if (localPath != null) {
			ServiceProvider.get(DownloadService.class).queue(new DownloadRequest(epub.getEAN(), localPath, epubFile));
		}
		else {
			String localFileName = new File(epubFile).getName();

			File downloadDestFile = ServiceProvider.get(FileSystemService.class).getExternalFile(localFileName);
			String manualUrl = TextUtils.isEmpty(epub.getManuelBinaryFilePath()) ? epubURL : epub.getManuelBinaryFilePath();
			if (getEpub().isUpdateAvailable()) {
				manualUrl = getEpub().getRemoteUrl();

				// remember Update Url
				EPUBTable.upsert(ServiceProvider.get(ContextService.class).getContext(), getEpub());
			}

			if (StringUtils.isSet(baseUrl)) {
				manualUrl = String.format("%s/%s.datas.binary", baseUrl, getEpub().getEAN());
			}

			Logger.error("EPubManager.download(" + getEpub().getEAN() + "), URL = " + manualUrl);

			// AddDownloadRequest receives the URL and the external destination path as its two
			// parameters, in that order.
			new AddDownloadRequest(epub.getEAN(), manualUrl, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, manualUrl, downloadDestFile.getAbsolutePath());
		}

		return true;
	}

	/**
	 * Same source choice as download(String, boolean) without baseUrl, plus a mirror URL that
	 * AddDownloadRequest prefers when it answers.
	 */
	public void download() {
		File localPath = new EPubScanner(Application.getContext()).getBinaryFile(epub.getEAN());
		offlineInstallation = localPath != null;
		actionState = ActionState.DOWNLOADING;

		if (localPath != null) {
			ServiceProvider.get(DownloadService.class).queue(new DownloadRequest(epub.getEAN(), localPath, epubFile));
		}
		else {
			String localFileName = new File(epubFile).getName();

			File downloadDestFile = ServiceProvider.get(FileSystemService.class).getExternalFile(localFileName);
			String manualUrl = TextUtils.isEmpty(epub.getManuelBinaryFilePath()) ? epubURL : epub.getManuelBinaryFilePath();
			if (getEpub().isUpdateAvailable()) {
				manualUrl = getEpub().getRemoteUrl();

				// remember Update Url
				EPUBTable.upsert(ServiceProvider.get(ContextService.class).getContext(), getEpub());
			}
			// The mirror URL is worked out from the final source URL, so an update URL also
			// decides the mirror's file name.
			String alternativeUrl = getAlternativeUrl(manualUrl);
			new AddDownloadRequest(epub.getEAN(), manualUrl, alternativeUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, manualUrl, downloadDestFile.getAbsolutePath());
		}
	}

	String getAlternativeUrl(String url) {
		String rootUrl = Config.getRootUrl();
		if (StringUtils.isNullOrBlank(rootUrl)) {
			return null;
		}
		return rootUrl + FilenameUtils.getName(url);
	}

	/**
	 * Queues the full-text indexing of the book's pages; FullTextManager skips it when every page
	 * is already indexed.
	 */
	public void startIndexation() {
		FullTextManager.index(this);
	}

	/**
	 * Asynchronous extraction. The four string parameters must stay in this order, archive, target
	 * directory, token, delete flag, because doInBackground reads them by index. The progress
	 * drawable needs epubActivity whenever a progress bar is set.
	 */
	public void unzip(final String file, boolean delete) {
		if (progressBar != null) {
			progressBar.setProgress(0);
			Drawable progressIcon = ContextCompat.getDrawable(epubActivity.getActivity(), R.drawable.install_progressbar);
			progressBar.setProgressDrawable(progressIcon);
		}

		actionState = ActionState.UNZIPPING;
		new UnzipFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file, epubDirectory, epub.getToken(), String.valueOf(delete));
	}

	/**
	 * Runs on the calling thread. onPostExecute never runs, so notifyDone is not called and the
	 * archive is deleted by deleteFile instead. Returns false when the extraction failed.
	 */
	public boolean unzip(final String file, boolean delete, com.welvitia.shared.OnProgressListener onProgressListener) {
		actionState = ActionState.UNZIPPING;
		UnzipFile unzipFile = new UnzipFile(onProgressListener);
		unzipFile.executeSync(file, epubDirectory, epub.getToken(), String.valueOf(delete));
		return !unzipFile.failed;
	}

	/**
	 * The order matters: metadata is read from the extracted package before the book is marked
	 * complete and saved, so the saved row includes title, cover and size.
	 */
	public void completeInstallation(OnProgressListener onProgressListener) {
		Context context = ServiceProvider.get(ContextService.class).getContext();

		fetchEpubData();

		getEpub().markAsComplete();
		EPUBTable.upsert(context, getEpub());

		// The page-region extracts (UD) are made once the book is in place; the listener follows
		// the reading of its resources. It blocks, so it runs on the installer's thread.
		UDMaker.saveUDPreviews(this, onProgressListener);
	}

	/**
	 * After a successful extraction, metadata is refreshed on the UI thread when an activity
	 * exists, and directly otherwise. Every status, errors included, is then passed to the
	 * activity's manager for updates.
	 */
	private void notifyDone(IEPUBManager.ACTION_STATUS actionStatus) {
		if (IEPUBManager.ACTION_STATUS.error.equals(actionStatus)) {
			Log.e(this.getClass().getCanonicalName(), "notifyDone error");
		}

		if (IEPUBManager.ACTION_STATUS.unzipped.equals(actionStatus)) {
			if (epubActivity != null) {
				epubActivity.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						fetchEpubData();
					}
				});
			}
			else {
				fetchEpubData();
			}

			actionState = ActionState.NONE;
		}

		if (epubActivity != null) {
			epubActivity.getEpubManagerForUpdate().onActionCompleted(actionStatus, epub);
		}
	}

	public String getEPUBDirectory() {
		return epubDirectory;
	}

	/**
	 * Copies a local file to the archive path while reporting percentages, then starts an
	 * asynchronous extraction that deletes the archive and reports downloaded.
	 */
	private class CopyFile extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... sUrl) {
			try {
				File file = new File(sUrl[0]);
				long fileSize = file.length();

				Log.d("EPUBManager", "start download:" + epub.getEAN());

				byte[] data = new byte[4096];
				long total = 0;
				int count;
				InputStream input = new FileInputStream(file);
				OutputStream output = new FileOutputStream(sUrl[1]);

				Log.d("EPUBManager", "downloading:" + epub.getEAN());
				while ((count = input.read(data)) != -1) {
					total += count;
					// Percentage of bytes copied so far; for example 2048 bytes of 8192 gives 25.
					publishProgress((int)(100 * total / fileSize));

					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();

			} catch (Exception e) {
				Log.e("EPUBManager", "error download:" + epub.getEAN());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

			if (progressBar != null) {
				progressBar.setProgress(progress[0]);
			}

			epub.progress = progress[0];
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("EPUBManager", "fin download:" + epub.getEAN());
			unzip(epubFile, true);

			notifyDone(IEPUBManager.ACTION_STATUS.downloaded);
		}
	}

	/**
	 * Only picks the source and hands it to the download service; the transfer itself happens
	 * there.
	 */
	private class AddDownloadRequest extends AsyncTask<String, Integer, String> {
		private final String mainUrl;
		private final String alternativeUrl;
		private final String ean;

		public AddDownloadRequest(String ean,String mainUrl, String alternativeUrl) {
			this.mainUrl = mainUrl;
			this.alternativeUrl = alternativeUrl;
			this.ean = ean;
		}

		@Override
		protected String doInBackground(String... sUrl) {

			String path = sUrl[1];

			// Clears any earlier file at the destination before a new transfer is queued.
			FileUtils.delete(path);
			// The mirror is used only when it is set and answers with 200 or 201; otherwise the
			// main URL is queued.
			if (StringUtils.isSet(alternativeUrl) && ping(alternativeUrl)) {
				queueDownload(alternativeUrl, path);
			} else {
				queueDownload(mainUrl, path);
			}


			return null;
		}

		void queueDownload(String url, String path) {
			ServiceProvider.get(DownloadService.class).queue(new DownloadRequest(ean, url, path));
		}

		/**
		 * Opens a real HTTP connection to the URL and treats only 200 and 201 as reachable; a
		 * network error counts as unreachable.
		 */
		boolean ping(String source) {
			try {
				HttpURLConnection conn;
				URL url = new URL(source);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int responseCode = conn.getResponseCode();
				if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED){
					conn.disconnect();
					return true;
				}

				conn.disconnect();
				return false;
			} catch (Exception e) {
				Log.e("EPUBManager", "error while downloading " + epub.getEAN());
				e.printStackTrace();
				return false;
			}
		}
	}


	/**
	 * Downloads the file in this task itself with progress, then extracts it the same way as
	 * CopyFile.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {
		private final String mainUrl;
		private final String alternativeUrl;

		public DownloadFile(String mainUrl, String alternativeUrl) {
			this.mainUrl = mainUrl;
			this.alternativeUrl = alternativeUrl;
		}

		@Override
		protected String doInBackground(String... sUrl) {

			String path = sUrl[1];

			// the main url is only used when the alternative one is unset or fails
			if (StringUtils.isSet(alternativeUrl) && download(alternativeUrl, path)) {
			} else {
				download(mainUrl, path);
			}


			return null;
		}


		/**
		 * Returns false on a status other than 200 or 201, or on any exception, which lets
		 * doInBackground fall back to the main URL. The body is read through a second stream
		 * opened from the URL, and the progress percentage uses the Content-Length of the first
		 * connection.
		 */
		boolean download(String source, String destination) {
			try {
				FileUtils.delete(destination);
				HttpURLConnection conn;
				URL url = new URL(source);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int fileSize = conn.getContentLength();
				int responseCode = conn.getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
					conn.disconnect();
					return false;
				}



				Log.d("EPUBManager", "start download:" + epub.getEAN() + ", " + source);

				byte[] data = new byte[1024];
				long total = 0;
				int count;
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(destination);

				Log.d("EPUBManager", "downloading:" + epub.getEAN());
				while ((count = input.read(data)) != -1) {
					total += count;
					publishProgress((int)(100 * total / fileSize));

					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();

				return true;

			} catch (Exception e) {
				Log.e("EPUBManager", "error download:" + epub.getEAN());
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

			if (progressBar != null) {
				progressBar.setProgress(progress[0]);
			}

			epub.progress = progress[0];
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("EPUBManager", "fin download:" + epub.getEAN());
			unzip(epubFile, true);

			notifyDone(IEPUBManager.ACTION_STATUS.downloaded);
		}
	}

	/**
	 * Extracts an archive into the book folder. The HEEBArchive extractor is tried first with the
	 * token; if it throws, the file is read as a plain zip. The failed flag is set only by the zip
	 * path and decides whether the archive is deleted and whether error or unzipped is reported.
	 */
	public class UnzipFile extends AsyncTask<String, Integer, String> implements OnProgressListener {
		private File f;
		private boolean delete = true;
		private boolean failed = false;
		private com.welvitia.shared.OnProgressListener onProgressListener;

		public UnzipFile() {
		}

		public UnzipFile(com.welvitia.shared.OnProgressListener onProgressListener) {
			this.onProgressListener = onProgressListener;
		}

		@Override
		protected String doInBackground(String... params) {
			f = new File(params[0]);
			String targetDirectory = params[1];
			// The delete flag arrives as the text "true" or "false"; any other text means false.
			delete = Boolean.valueOf(params[3]);
			try {
				new HEEBArchive(this,f.getAbsolutePath(),targetDirectory,params[2]).extract();
			} catch (Exception e) {
				e.printStackTrace();
				// fall back to a plain zip extraction
				unzip(targetDirectory);
			}

			return null;
		}

		/**
		 * Runs the extraction on the calling thread; onPostExecute is skipped, so deleteFile takes
		 * over its cleanup.
		 */
		public void executeSync(String... params) {
			doInBackground(params);
			deleteFile();
		}

		void deleteFile() {
			if (delete && !failed && f.exists()) {
				f.delete();
			}
		}

		/**
		 * Opens the zip once just to count entries for progress, then streams it. An entry that
		 * fails is marked failed but the loop goes on, so the later entries are still written.
		 */
		private void unzip(String path) {
			ZipInputStream zin = null;
			try {
				ZipFile zipFileDigest = new ZipFile(f);
				Log.d("EPUBManager", "extracting:" + f.getPath());
				int total = zipFileDigest.size();
				zipFileDigest.close();

				File targetDir = new File(path);
				FileInputStream fis = new FileInputStream(f);
				zin = new ZipInputStream(new BufferedInputStream(fis));
				ZipEntry ze;
				int i = 0;

				while ((ze = zin.getNextEntry()) != null) {
					i++;
					try {
						updateProgress(i, total);

						if (ze.isDirectory()) {
							File dir = new File(path, ze.getName());
							// Entries whose names resolve outside the target folder, for example
							// through "../", are skipped and never written.
							if (isInsideDirectory(targetDir, dir)) {
								dir.mkdirs();
							}
						} else {
							File file = new File(path, ze.getName());
							if (!isInsideDirectory(targetDir, file)) {
								zin.closeEntry();
								continue;
							}
							if (!file.getParentFile().exists()) {
								file.getParentFile().mkdirs();
							}
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							int n;
							byte[] buffer = new byte[1024];
							String filename = ze.getName();
							FileOutputStream fout = new FileOutputStream(path + "/" + filename);
							try {
								while ((n = zin.read(buffer)) != -1) {
									out.write(buffer, 0, n);
									fout.write(out.toByteArray());
									out.reset();
								}
							} finally {
								fout.close();
							}
						}

						zin.closeEntry();

					} catch (IOException e) {
						failed = true;
						e.printStackTrace();
					}
				}
				Log.d("EPUBManager", "finish extract:" + f.getPath());
				zin.close();

			} catch (Exception e) {
				failed = true;
				e.printStackTrace();
			} finally {
				if (zin != null) {
					try {
						zin.close();
					} catch (IOException ignored) {
					}
				}
			}
		}

		/**
		 * Compares canonical paths so "." and ".." segments are resolved first. The separator
		 * suffix keeps a sibling such as "/books/12" from counting as inside "/books/1".
		 */
		private boolean isInsideDirectory(File baseDir, File candidate) throws IOException {
			String basePath = baseDir.getCanonicalPath();
			String candidatePath = candidate.getCanonicalPath();
			return candidatePath.equals(basePath) || candidatePath.startsWith(basePath + File.separator);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

			if (progressBar != null) {
				progressBar.setProgress(progress[0]);
			}

			epub.progress = progress[0];
		}

		private final AtomicInteger progress = new AtomicInteger(0);

		/**
		 * Percentage for the progress bar, and a 0 to 1 fraction for the optional listener; for
		 * example entry 3 of 12 gives 25 and 0.25. A total of 0 would divide by zero.
		 */
		@Override
		public void updateProgress(int index, int total) {
			progress.set(index * 100 / total);
			publishProgress(progress.get());
			if (onProgressListener != null) {
				onProgressListener.onProgressChanged(index / (float) total);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Drops the progress view before any outcome, so the next setProgressView call starts
			// from a clean state.
			progressBar = null;

			if (failed) {
				notifyDone(IEPUBManager.ACTION_STATUS.error);
				return;
			}

			//delete zip after extract
			if (delete && f.exists()) {
				f.delete();
			}

			notifyDone(IEPUBManager.ACTION_STATUS.unzipped);
		}
	}

}
