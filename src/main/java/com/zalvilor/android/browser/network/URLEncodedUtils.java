/*
 * Converts between NameValuePair lists and "name=value&name=value" query strings. format and
 * parseParameters percent-encode or decode each name and value with the given charset, defaulting
 * to UTF-8 when it is null. toQueryString joins names and values as they are, without encoding.
 */
package com.zalvilor.android.browser.network;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

public class URLEncodedUtils {

    private static final String PARAM_SEPARATOR = "&";
    private static final String KEY_VALUE_SEPARATOR = "=";

    /**
     * Each pair is prefixed with "&" and the first one is cut off at the end. For example, [a=1,
     * b=2] gives "a=1&b=2". The list must not be empty: substring(1) on an empty buffer throws
     * StringIndexOutOfBoundsException.
     */
    public static String toQueryString(List<? extends NameValuePair> pairs) {
        StringBuffer result = new StringBuffer();
        for (NameValuePair pair : pairs) {
            result.append(PARAM_SEPARATOR);
            result.append(pair.getName());
            result.append(KEY_VALUE_SEPARATOR);
            result.append(pair.getValue());
        }
        return result.substring(PARAM_SEPARATOR.length());
    }

    public static List<NameValuePair> parseQuery(URI uri, String charset) {
        // With no query, the result is an immutable empty list, so callers must not add to it.
        List<NameValuePair> result = Collections.emptyList();
        String query = uri.getRawQuery();
        if (query != null && query.length() > 0) {
            result = new ArrayList<NameValuePair>();
            parseParameters(result, new Scanner(query), charset);
        }
        return result;
    }

    public static void parseParameters(final List<NameValuePair> params,
                                       final Scanner scanner, final String charset) {
        scanner.useDelimiter(PARAM_SEPARATOR);
        while (scanner.hasNext()) {
            final String nameValue = scanner.next();
            // Examples: "a=b" gives name a and value b, while "a" and "a=" both give value null
            // because split drops trailing empty strings. "a=b=c" gives three parts, and "=" gives
            // none; both throw IllegalArgumentException.
            String[] nameValuePair = nameValue.split(KEY_VALUE_SEPARATOR);
            if (nameValuePair.length == 0 || nameValuePair.length > 2)
                throw new IllegalArgumentException("bad parameter");

            String name = decodeComponent(nameValuePair[0], charset);
            String value = null;
            if (nameValuePair.length == 2)
                value = decodeComponent(nameValuePair[1], charset);
            params.add(new NameValuePair(name, value));
        }
    }

    public static String format(
            final List<? extends NameValuePair> parameters,
            final String charset) {
        final StringBuilder result = new StringBuilder();
        for (final NameValuePair parameter : parameters) {
            final String encodedName = encodeComponent(parameter.getName(), charset);
            final String value = parameter.getValue();
            // A null value is written as "name=", so the key is still sent.
            final String encodedValue = value != null ? encodeComponent(value, charset) : "";
            if (result.length() > 0) result.append(PARAM_SEPARATOR);
            result.append(encodedName);
            result.append(KEY_VALUE_SEPARATOR);
            result.append(encodedValue);
        }
        return result.toString();
    }

    /**
     * URLDecoder also turns "+" into a space, so "a+b" decodes to "a b".
     */
    private static String decodeComponent(final String content, final String charset) {
        try {
            return URLDecoder.decode(content, charset != null ? charset : "UTF-8");
        } catch (final UnsupportedEncodingException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    private static String encodeComponent(final String content, final String charset) {
        try {
            return URLEncoder.encode(content, charset != null ? charset : "UTF-8");
        } catch (final UnsupportedEncodingException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

}
