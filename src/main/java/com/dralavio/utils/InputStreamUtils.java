/*
 * Reads a whole stream into one String line by line with the platform default charset, closing the
 * reader in a finally block.
 */
package com.dralavio.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class InputStreamUtils {
    private static final String TAG = InputStreamUtils.class.getSimpleName();

    private InputStreamUtils() {
        throw new UnsupportedOperationException();
    }

    public static String getStringFromInputStream(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // readLine drops line terminators, so lines are joined with no separator: a stream
            // holding a, newline, b yields ab.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // On a read error the text gathered so far is returned instead of an exception.
            Log.e(TAG, e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        return sb.toString();
    }
}
