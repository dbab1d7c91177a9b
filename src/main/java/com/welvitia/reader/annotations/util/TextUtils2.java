/*
 * Formats a millisecond duration as zero-padded minutes and seconds. For example, 125000 gives
 * 02:05, and because hours are dropped, 3725000 also gives 02:05.
 */
package com.welvitia.reader.annotations.util;

public final class TextUtils2 {
    private TextUtils2() {
    }

    public static String formatDuration(int duration) {
        duration /= 1000;

        int seconds = duration % 60;
        int minutes = (duration / 60) % 60;

        return String.format("%1$02d:%2$02d", minutes, seconds);
    }
}
