package com.zalvilor.android.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.util.regex.Pattern;

public class UrlUtils {
    /**
     * A scheme with "//" ("https://", "ftp://"), or one of the schemes written without it.
     */
    private static final Pattern SCHEME = Pattern.compile(
            "^([a-z][a-z0-9+.-]*://|(about|javascript|data|mailto|tel|sms|market|intent):)",
            Pattern.CASE_INSENSITIVE);

    /**
     * True for text that is an address rather than search words: a URL with a scheme, or a web
     * address such as "example.org" or "127.0.0.1:8080/a". Text with spaces is never one.
     */
    public static boolean isValidUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String url = text.trim();
        if (url.isEmpty() || url.matches(".*\\s.*")) {
            return false;
        }
        return SCHEME.matcher(url).find() || Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Web addresses are loaded by the search listener; this hands a URL the browser cannot show
     * itself (mailto:, tel:, ...) to the app that handles it; true when an app took it.
     */
    public static boolean openUrl(Context context, String url) {
        String normalized = normalizeUrl(url, false);
        if (URLUtil.isValidUrl(normalized)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(normalized));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Trims the text and gives an address without a scheme one: "example.org" becomes
     * "http://example.org" ("https://example.org" when https is true).
     */
    public static String normalizeUrl(String url, boolean https) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        if (trimmed.isEmpty() || SCHEME.matcher(trimmed).find()) {
            return trimmed;
        }
        return (https ? "https://" : "http://") + trimmed;
    }
}
