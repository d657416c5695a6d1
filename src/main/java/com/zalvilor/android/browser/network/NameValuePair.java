/*
 * Immutable name and value used to build a request's query or form body; toString joins them with
 * '=' and writes a null value as the text null.
 */
package com.zalvilor.android.browser.network;

/**
 * One request parameter; the value may be null.
 */
public class NameValuePair {

    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
