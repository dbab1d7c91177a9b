package com.welvitia.utils;

import java.text.Normalizer;

public final class StringUtils {

    private StringUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * True for null, "" and text made only of white space.
     */
    public static boolean isNullOrBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * True when the text holds something other than white space.
     */
    public static boolean isSet(String value) {
        return !isNullOrBlank(value);
    }

    /**
     * Like isNullOrBlank, and also true for the JSON literal null ("null", white space around it
     * allowed).
     */
    public static boolean isJsonNullOrBlank(String value) {
        return isNullOrBlank(value) || "null".equals(value.trim());
    }

    /**
     * Replaces each accented letter by its base letter ("Élève" gives "Eleve"), one character for
     * one, so an index in the result is the same index in the text. Characters without a base
     * letter are kept. Null gives null.
     */
    public static String stripAccents(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            String decomposed = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
            result.append(isBaseWithMarks(decomposed) ? decomposed.charAt(0) : c);
        }
        return result.toString();
    }

    /**
     * True for a letter followed only by combining accents, e.g. "e" + U+0301.
     */
    private static boolean isBaseWithMarks(String decomposed) {
        if (decomposed.length() < 2) {
            return false;
        }
        for (int i = 1; i < decomposed.length(); i++) {
            if (Character.getType(decomposed.charAt(i)) != Character.NON_SPACING_MARK) {
                return false;
            }
        }
        return true;
    }
}
