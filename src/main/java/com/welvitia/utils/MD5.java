/*
 * Computes an MD5 hex string of text using one MessageDigest shared across the app. The digest is
 * created when the class loads, and a missing algorithm fails class initialization with a
 * RuntimeException.
 */
package com.welvitia.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {

    /**
     * MessageDigest is not thread-safe, so each use holds this object's lock; digest resets it
     * after each call.
     */
    private static final MessageDigest DIGEST;

    static {
        try {
            DIGEST = MessageDigest.getInstance("MD5");
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Throwing here blocks instances even when the constructor is reached through reflection.
     */
    private MD5() {
        throw new UnsupportedOperationException();
    }

    public static String hash(final String input) {
        final byte[] hash;
        synchronized (DIGEST) {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            hash = DIGEST.digest(input.getBytes());
        }
        final StringBuilder b = new StringBuilder();
        for (final byte h : hash) {
            // Each byte is masked to 0..255 and written in base 16.
            b.append(Integer.toString(0xff & h, 0x10));
        }
        return b.toString();
    }
}
