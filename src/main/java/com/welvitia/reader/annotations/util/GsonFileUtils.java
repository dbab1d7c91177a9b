/*
 * Saves an object as JSON to a private app file and reads it back into a given type, using the
 * app's Gson setup. Failures are never thrown. Load returns null for a missing, empty or
 * unreadable file, and save logs the error and returns.
 */
package com.welvitia.reader.annotations.util;

import android.content.Context;
import android.util.Log;

import com.welvitia.reader.annotations.gson.GsonUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class GsonFileUtils {
    private static final String TAG = "GsonFileUtils";

    /**
     * Lit le contenu du fichier {@code fileName} et le transforme en type spécifié
     */
    public static <T> T loadFromFile(Context context, String fileName, Type type) {
        FileInputStream inputStream = null;

        try {
            inputStream = context.openFileInput(fileName);

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            // Only the first line is read, so the stored JSON must have no line breaks, as the
            // toJson output written by saveToFile has when not pretty-printed. An empty file makes
            // readLine return null, and Gson then returns null.
            return GsonUtils.createGson().fromJson(reader.readLine(), type);
        } catch (FileNotFoundException e) {
            //Fichier introuvable
        } catch (Exception e) {
            Log.w(TAG, "Error", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    //Tant pis...
                }
            }
        }

        return null;
    }

    public static void saveToFile(Context context, String fileName, Object object) {
        FileOutputStream outputStream = null;

        try {
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // MODE_PRIVATE replaces any earlier content. getBytes uses the platform default
            // charset, which is the same one the InputStreamReader in loadFromFile uses.
            outputStream.write(GsonUtils.createGson().toJson(object).getBytes());
        } catch (Exception e) {
            Log.w(TAG, "Error", e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    //Tant pis...
                }
            }
        }
    }
}
