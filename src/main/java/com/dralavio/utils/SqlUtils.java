/*
 * Returns its argument as given: null for null, otherwise the same string.
 */
package com.dralavio.utils;

public class SqlUtils {
    public static String escape(String string) {
        if (string == null) return null;
        return string;
    }
}
