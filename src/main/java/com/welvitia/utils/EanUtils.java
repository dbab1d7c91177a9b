package com.welvitia.utils;

import java.io.File;

public class EanUtils {

    public static String getEan(File file) {
        if (file == null) return null;

        String ean = file.getName();
        int p = ean.indexOf(".");
        if (p == -1) return ean;
        if (p == 0) return ean;// name starts with a dot: kept whole
        return ean.substring(0, p);
    }
}
