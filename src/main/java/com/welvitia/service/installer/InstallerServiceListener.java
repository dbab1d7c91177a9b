/*
 * Callback contract for install jobs keyed by an EAN string, where each event carries a Step code
 * plus progress, an error code and message, or an output path.
 */
package com.welvitia.service.installer;

public interface InstallerServiceListener
{
    void onProgress(String ean, int step, double progress);

    void onError(String ean, int step, int errorCode, String errorMessage);

    void onFinish(String ean, int step, String outputPath);

    class Step
    {
        public static final int DOWNLOAD = 0;
        public static final int INSTALL = 1;
        public static final int UNINSTALL = 2;
        public static final int ABORT = 3;
    }
}
