/*
 * Reads and writes one object as JSON in an app-private file, using the Gson built by
 * GsonUtils.createGson. Failures are logged and swallowed. Loading returns null for a missing,
 * empty or unparsable file, and a failed save can leave a partly written file.
 */
package com.welvitia.v9.legacy.reader.annotations.util;

import android.content.Context;
import android.util.Log;

import com.welvitia.v9.legacy.reader.annotations.gson.GsonUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class GsonFileUtils {

  private static final String TAG = "GsonFileUtils";

  public static <T> T loadFromFile(Context context, String fileName, Type type) {
    T result = null;
    FileInputStream fis = null;
    try {
      fis = context.openFileInput(fileName);
      // Only the first line is read, so the stored JSON must fit on one line.
      result = GsonUtils.createGson().fromJson(
          new BufferedReader(new InputStreamReader(fis)).readLine(),
          type);
    } catch (FileNotFoundException e) {
      // Do nothing
    } catch (Exception ex) {
      Log.w(TAG, "Error", ex);
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
        }
      }
    }
    return result;
  }

  public static void saveToFile(Context context, String fileName, Object value) {
    FileOutputStream fos = null;
    try {
      // Mode 0 is MODE_PRIVATE, which truncates any earlier contents.
      fos = context.openFileOutput(fileName, 0);
      // getBytes and the reader's InputStreamReader both use the platform default charset, which
      // is UTF-8 on Android.
      fos.write(GsonUtils.createGson().toJson(value).getBytes());
    } catch (Exception ex) {
      Log.w(TAG, "Error", ex);
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
        }
      }
    }
  }

}
