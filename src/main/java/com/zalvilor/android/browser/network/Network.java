/*
 * Sends one HTTP request through HttpURLConnection and returns the body as text. request adds the
 * app's headers and always posts. requestWithHeaders encodes the params once, then appends them to
 * the URL for GET or writes them as the body for POST. It applies the timeouts and headers and
 * decodes the body with the charset from Content-Type. The connection is disconnected on every
 * path, including a non-200 status or an exception.
 */
package com.zalvilor.android.browser.network;

import android.content.Context;

import com.zalvilor.android.browser.util.ResponseUtils;
import com.zalvilor.android.browser.util.Streams;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class Network {

    /**
     * Used for both the connect and the read timeout, so each phase may wait up to 15 s.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Posts the params form-encoded, with the app's headers (Headers.buildHeaders).
     */
    public static String request(Context context, String url, List<NameValuePair> params) throws IOException {
        return requestWithHeaders(context, url, Headers.buildHeaders(context), params, true);
    }

    /**
     * post true sends the params as a form body, false appends them to the URL's query.
     * Returns the body decoded with the response's charset, or null for a status other than 200.
     */
    public static String requestWithHeaders(Context context, String url, Map<String, String> headers,
                                            List<NameValuePair> params, boolean post) throws IOException {
        String query = params == null ? "" : URLEncodedUtils.format(params, "UTF-8");
        if (!post && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (post) {
                conn.setDoOutput(true);
                // Set after the caller's headers, so it overrides any Content-Type they passed.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return new String(Streams.readBytesAndClose(conn.getInputStream()),
                    ResponseUtils.getCharset(conn.getContentType()));
        } finally {
            conn.disconnect();
        }
    }
}
