/*
 * Keeps a file's name up to its first dot, so "x.tar.gz" gives "x"; a name with no dot or a
 * leading dot is returned whole, and a null file gives null.
 */
package com.welvitia.v9.utils;

import java.io.File;

public class EanUtils {

    public static String getEan(File EAN) {
        if (EAN == null) {
            return null;
        }

        String p = EAN.getName();

        int idx = p.indexOf(".");

        if (idx == -1) {
            return p;
        } else if (idx == 0) {
            return p;
        } else {
            p = p.substring(0, idx);
        }

        return p;
    }
}
