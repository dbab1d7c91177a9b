/*
 * Compares dotted version strings part by part as integers and returns the first nonzero
 * comparison, or 0 when all parts match.
 */
package com.dralavio.utils;

import com.welvitia.utils.ConvertUtils;

public class VersionUtils {

    public static int compare(String a, String b) {
        String[] aArray = a.split("\\.");
        String[] bArray = b.split("\\.");

        int length = Math.max(aArray.length, bArray.length);

        for (int i = 0; i < length; i++) {
            // A part missing from the shorter version counts as 0, so 1.2 and 1.2.0 compare equal.
            Integer aValue = i < aArray.length ? ConvertUtils.parseInt(aArray[i]) : 0;
            Integer bValue = i < bArray.length ? ConvertUtils.parseInt(bArray[i]) : 0;

            int comparison = aValue.compareTo(bValue);

            if (comparison != 0) {
                return comparison;
            }
        }

        return 0;
    }

}
