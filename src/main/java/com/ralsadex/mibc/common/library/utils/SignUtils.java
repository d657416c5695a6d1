/*
 * Builds an order-independent SHA-256 signature over a set of strings.
 */
package com.ralsadex.mibc.common.library.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

public class SignUtils {

    /**
     * Sorts the fields, joins them with "|" and returns the lower-case hex SHA-256 of the UTF-8 bytes.
     */
    public static String sign(String[] elements) {
        // Cloned so that sorting leaves the caller's array untouched.
        String[] sorted = elements.clone();
        // Sorting removes input order: {"b","a"} and {"a","b"} both hash "a|b".
        Arrays.sort(sorted);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < sorted.length; i++) {
            if (i > 0) {
                joined.append('|');
            }
            joined.append(sorted[i]);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(joined.toString().getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking yields 0..255, so each byte becomes exactly two hex digits; for example,
                // -1 becomes ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any exception yields an empty string, not null.
            return "";
        }
    }
}
