/*
 * Percent-encodes a value as UTF-8 for a URL query, and returns the input unchanged if that
 * charset is refused.
 */
package com.ralsadex.mibc.common.library.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoder {

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
