/*
 * Installs, uninstalls and cleans up licensed epubs, and reports results to registered listeners.
 * install checks that the epub info loads and that there is space, removes any earlier copy and
 * hands the URL to EPUBManager.download. Progress, errors and completion then arrive as download
 * service callbacks, which are turned into listener events tagged with a step. On completion the
 * epub info is marked complete and saved before listeners get the extracted path. Errors found
 * directly are reported with codes 10 (no epub info), 11 (no space) and 102 (local file not
 * found).
 */
package com.welvitia.service.installer;

import android.content.Context;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.context.ContextService;
import com.welvitia.service.download.DownloadErrorEvent;
import com.welvitia.service.download.DownloadProgressEvent;
import com.welvitia.service.download.DownloadService;
import com.welvitia.service.download.DownloadServiceListener;
import com.welvitia.service.download.DownloadStatusEvent;
import com.welvitia.service.download.InstallEvent;
import com.welvitia.service.hermione.HermioneContext;
import com.welvitia.service.hermione.HermioneUser;
import com.welvitia.service.javascriptinterface.InstallOptions;
import com.welvitia.utils.EpubUtils;
import com.welvitia.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Bridges download service events to installer listeners; it listens to the download service only
 * between initialize and uninitialize.
 */
public class InstallerServiceImpl implements InstallerService, DownloadServiceListener {

	/**
	 * Listeners in the order they were added. addListener rejects null and skips a listener
	 * already present, so each listener gets one call per event.
	 */
	private final List<InstallerServiceListener> listeners = new ArrayList<InstallerServiceListener>();

	@Override
	public void initialize() {
		startDaemon();
	}

	@Override
	public void uninitialize() {
		cancel();
	}

	/**
	 * Registers as a download listener; until this runs, no progress, error or completion event
	 * reaches installer listeners.
	 */
	void startDaemon() {
		getDownloadService().addListener(this);
	}

	void cancel() {
		getDownloadService().removeListener(this);
	}

	@Override
	public void install(InstallOptions options) {
		Context context = ServiceProvider.get(ContextService.class).getContext();

		EPUBInfo info = EPUBInfo.loadLicensedEpubInfo(options.getEan(), context);
		if (info == null) {
			fireOnError(options.getEan(), InstallerServiceListener.Step.INSTALL, 10, "Epub not found");
			return;
		}

		// Passes the epub size with a factor of 2.5 to EpubUtils.hasEnoughSpace; on false, install
		// stops with error 11 before anything is removed.
		if (!EpubUtils.hasEnoughSpace(info.getSize(), 2.5F)) {
			fireOnError(options.getEan(), InstallerServiceListener.Step.INSTALL, 11, "Not enough space to install Epub.");
			return;
		}

		EPUBManager manager = new EPUBManager(info, context);
		// Any earlier copy is removed before downloading, so a reinstall starts from nothing.
		manager.removeEpub();

		// A false return is reported as error 102; otherwise the outcome arrives later through the
		// download callbacks.
		if (!manager.download(options.getUrl(), options.isOnlyLocal())) {
			fireOnError(options.getEan(), InstallerServiceListener.Step.INSTALL, 102, "Local file not found.");
		}
	}

	@Override
	public void uninstall(String ean) {
		Context context = ServiceProvider.get(ContextService.class).getContext();

		EPUBInfo info = EPUBInfo.loadLicensedEpubInfo(ean, context);
		if (info == null) {
			fireOnError(ean, InstallerServiceListener.Step.UNINSTALL, 10, "Epub not found");
			return;
		}

		new EPUBManager(info, context).removeEpub();

		// info.uninstall runs under the instance lock, which no other method here takes.
		synchronized (this) {
			info.uninstall();
		}
	}

	@Override
	public void cleanUp() {
		// Clears all shared context entries, disconnects the current user, then deletes the whole
		// epub storage directory.
		HermioneContext.getInstance().clear();
		HermioneUser.getCurrentUser().disconnect();

		deleteDirectory(EPUBManager.getEpubStorageDirectory());
	}

	@Override
	public void cleanUp(String ean) {
		// Removes only this ean from the shared context and deletes its root directory; the user
		// stays connected.
		HermioneContext.getInstance().remove(ean);

		deleteDirectory(EPUBManager.getEpubRootDirectory(ean));
	}

	private void deleteDirectory(File directory) {
		// A null or absent directory is skipped silently.
		if (directory != null && directory.exists()) {
			FileUtils.delete(directory.getAbsolutePath());
		}
	}

	@Override
	public void abortInstall(String ean) {
		EPUBInfo info = EPUBInfo.loadLicensedEpubInfo(ean, ServiceProvider.get(ContextService.class).getContext());
		if (info == null) {
			fireOnError(ean, InstallerServiceListener.Step.ABORT, 10, "Epub not found");
			return;
		}

		// The info check only guards the dequeue: an ean with no licensed info gets error 10 and
		// nothing is dequeued.
		getDownloadService().dequeue(ean);
	}

	@Override
	public void addListener(InstallerServiceListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener");
		}

		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(InstallerServiceListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener");
		}

		listeners.remove(listener);
	}

	/**
	 * Each fire helper calls listeners synchronously on the caller's thread, in list order; an
	 * exception from one listener stops the rest.
	 */
	private void fireOnProgress(String ean, int step, double progress) {
		for (InstallerServiceListener listener : listeners) {
			listener.onProgress(ean, step, progress);
		}
	}

	private void fireOnError(String ean, int step, int errorCode, String errorMessage) {
		for (InstallerServiceListener listener : listeners) {
			listener.onError(ean, step, errorCode, errorMessage);
		}
	}

	private void fireOnFinish(String ean, int step, String outputPath) {
		for (InstallerServiceListener listener : listeners) {
			listener.onFinish(ean, step, outputPath);
		}
	}

	private DownloadService getDownloadService() {
		return ServiceProvider.get(DownloadService.class);
	}

	@Override
	public void onStatusChanged(DownloadStatusEvent e) {
	}

	@Override
	public void onProgressChanged(DownloadProgressEvent e) {
		// Only a download-type progress maps to DOWNLOAD; every other type is reported as INSTALL.
		int step = e.getType() == DownloadProgressEvent.TYPE_DOWNLOAD
				? InstallerServiceListener.Step.DOWNLOAD
				: InstallerServiceListener.Step.INSTALL;

		fireOnProgress(e.getEan(), step, e.getProgress());
	}

	@Override
	public void onError(DownloadErrorEvent e) {
		// Every download error is reported at the DOWNLOAD step, with the event code used as the
		// error code and in the message; code 5, for example, gives "Status code = 5".
		fireOnError(e.getEan(), InstallerServiceListener.Step.DOWNLOAD, e.getCode(), "Status code = " + e.getCode());
	}

	@Override
	public void onInstallComplete(InstallEvent e) {
		Context context = ServiceProvider.get(ContextService.class).getContext();

		EPUBInfo info = EPUBInfo.loadLicensedEpubInfo(e.getEan(), context);
		if (info == null) {
			fireOnError(e.getEan(), InstallerServiceListener.Step.INSTALL, 10, "Epub not found");
			return;
		}
		// Completion is saved before listeners are told, so a listener that reloads the info sees
		// it complete.
		info.markAsComplete();
		info.save();

		// The relative path is built from the stored info's EAN, not the event's, and matches the
		// directory that Context.getDir("extractedepubs") gives.
		fireOnFinish(e.getEan(), InstallerServiceListener.Step.INSTALL, "app_extractedepubs/" + info.getEAN());
	}
}
