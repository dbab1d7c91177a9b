/*
 * Checks whether the app's files directory has more usable bytes than the per-item download size
 * multiplied by the item count.
 */
package com.welvitia.utils;

import com.welvitia.hereaderepubv2.Application;

import java.io.File;

public class EpubUtils {
    /**
     * @return true if there is enough space
     */
    public static boolean hasEnoughSpace(long epub2DListSize, float epub2DownloadSize) {
        File file = new File(Application.getContext().getFilesDir().getAbsolutePath());
        // Equal space returns false: 3 items of 2.5e6 bytes need strictly more than 7.5e6 usable
        // bytes.
        return (double) file.getUsableSpace() > epub2DownloadSize * epub2DListSize;
    }
}
