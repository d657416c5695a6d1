package com.zalvilor.android.browser.util;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ResponseUtils {

    /**
     * Gets and validates the charset of a {@code Content-Type} header value.
     *
     * @param contentType The value of a {@code Content-Type} header.
     * @return The charset or UTF-8 as a fallback.
     * @throws IllegalCharsetNameException           If the charset name is illegal.
     * @throws UnsupportedCharsetException           If no support for the named charset is available in this instance of the Java virtual machine.
     */
    public static Charset getCharset(final String contentType)
            throws IllegalCharsetNameException, UnsupportedCharsetException {
        // UTF-8 is returned when the header is null or carries no charset parameter.
        Charset charset = StandardCharsets.UTF_8;
        if (contentType != null) {
            final String charsetName = parseParameters(contentType).get("charset");
            if (charsetName != null) {
                // An unknown or malformed name throws instead of falling back to UTF-8.
                charset = Charset.forName(charsetName);
            }
        }
        return charset;
    }

    /**
     * Maps the parameters after the media type to their values, with names trimmed and lower-cased
     * and values trimmed. Entries without exactly one '=' or with an empty side are skipped, and a
     * repeated name keeps the last value. Example: "text/html; Charset = ISO-8859-1" gives
     * {charset=ISO-8859-1}.
     */
    private static Map<String, String> parseParameters(final String contentType) {
        Map<String, String> map = Collections.<String, String>emptyMap();
        final String[] params = contentType.split(";");
        if (params.length > 1) {
            map = new HashMap<>();
            for (int i = 1; i < params.length; i++) {
                final String param = params[i];
                if (!param.isEmpty()) {
                    final String[] values = param.split("=");
                    if (values.length == 2) {
                        final String name = values[0].trim().toLowerCase();
                        final String value = values[1].trim();
                        if (!name.isEmpty() && !value.isEmpty()) {
                            map.put(name, value);
                        }
                    }
                }
            }
        }
        return map;
    }
}
