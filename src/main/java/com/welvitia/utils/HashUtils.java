package com.welvitia.utils;

public final class HashUtils {

    private HashUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * A non-negative int made from the text, the same for equal texts; used to turn a platform
     * id such as "5f1e..." into a local user id.
     */
    public static int toInt(String value) {
        return value.hashCode() & Integer.MAX_VALUE;
    }
}
