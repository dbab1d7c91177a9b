/*
 * Formats milliseconds as mm:ss and drops whole hours: 3725000 gives 02:05.
 */
package com.welvitia.v9.legacy.reader.annotations.util;

public final class TextUtils2 {

  private TextUtils2() {}

  public static String formatDuration(int duration) {
    int sec = (duration / 1000) % 60;
    int min = (duration / (1000 * 60)) % 60;

    return String.format("%1$02d:%2$02d", min, sec);
  }

}
