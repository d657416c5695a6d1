package com.ralsadex.mibc.common.library.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class CodecUtils {

    /**
     * URL-safe Base64 (no padding, no wrap) of the UTF-8 bytes, so the result goes into a query as it is.
     */
    public static String encode(String data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
