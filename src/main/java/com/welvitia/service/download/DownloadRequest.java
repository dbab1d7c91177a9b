/*
 * Describes one download: an EAN, an optional title, a destination path and a source that is
 * either a remote URL or a local file. Each constructor sets only one of url and sourceFile,
 * leaving the other null, and getTitle falls back to the app name plus the EAN when no title is
 * given.
 */
package com.welvitia.service.download;

import com.welvitia.service.ServiceProvider;
import com.welvitia.service.context.ContextService;
import com.welvitia.utils.StringUtils;
import com.welvitia.hereaderepubv2.R;

import java.io.File;

public class DownloadRequest {

    private String ean;
    private String title;
    private String destFilePath;

    // For downloading from external url
    private String url;

    // For downloading from sdcard
    private File sourceFile;

    public DownloadRequest(String ean, String title, File sourceFile, String destFilePath) {
        this.ean = ean;
        this.title = title;
        this.sourceFile = sourceFile;
        this.destFilePath = destFilePath;
    }

    /**
     * Title stays null here, so getTitle builds the fallback.
     */
    public DownloadRequest(String ean, File sourceFile, String destFilePath) {
        this.ean = ean;
        this.sourceFile = sourceFile;
        this.destFilePath = destFilePath;
    }

    public DownloadRequest(String ean, String title, String url, String destFilePath) {
        this.ean = ean;
        this.title = title;
        this.url = url;
        this.destFilePath = destFilePath;
    }

    public DownloadRequest(String ean, String url, String destFilePath) {
        this.ean = ean;
        this.url = url;
        this.destFilePath = destFilePath;
    }

    public String getEan() {
        return ean;
    }

    /**
     * @return The URL of the file to download, null if from SDcard
     */
    public String getUrl() {
        return url;
    }

    public File getSourceFile() {
        return sourceFile;
    }

    /**
     * True only while the source file exists at call time; a request whose local file has vanished
     * returns false even though its url is null.
     */
    public boolean isDownloadEmulatedromSdCard() {
        return sourceFile != null && sourceFile.exists();
    }

    /**
     * Path to the destination file on the filesystem.
     *
     * @return path of the file
     */
    public String getDestFilePath() {
        return destFilePath;
    }

    public String getTitle() {
        if (StringUtils.isSet(title))
            return title;

        // For app name "Reader" and EAN "123", this returns "Reader 123".
        return getAppName() + " " + this.ean;
    }

    /**
     * Builds a new File on each call; a null destFilePath makes the File constructor throw
     * NullPointerException.
     */
    public File getDestFile() {
        return new File(destFilePath);
    }

    public static String getAppName() {
        // Depends on the ContextService from ServiceProvider; if its weakly held Context was
        // collected, getContext returns null and this line throws NullPointerException.
        return ServiceProvider.get(ContextService.class).getContext().getString(R.string.app_name);
    }
}
