/*
 * escape returns its argument unchanged, null included.
 */
package com.welvitia.v9.utils;

public class SqlUtils {
    public static String escape(String string) {
        return string;
    }
}
