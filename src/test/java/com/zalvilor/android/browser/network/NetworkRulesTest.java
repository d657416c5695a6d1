package com.zalvilor.android.browser.network;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    /** Params are form-encoded in order (null as "name="), and a query is decoded exactly once. */
    @Test
    public void urlEncodedUtilsFormatsAndParsesOnce() {
        List<NameValuePair> pairs = Arrays.asList(new NameValuePair("q", "a b&c=ü+"), new NameValuePair("tk", null));
        String query = URLEncodedUtils.format(pairs, "UTF-8");
        assertEquals("q=a+b%26c%3D%C3%BC%2B&tk=", query);
        List<NameValuePair> parsed = URLEncodedUtils.parseQuery(URI.create("http://h/p?" + query), "UTF-8");
        assertEquals("q", parsed.get(0).getName());
        assertEquals("a b&c=ü+", parsed.get(0).getValue());
        assertNull(parsed.get(1).getValue());
        assertTrue(URLEncodedUtils.parseQuery(URI.create("http://h/p"), null).isEmpty());
        assertEquals("a=1&b=x y", URLEncodedUtils.toQueryString(
                Arrays.asList(new NameValuePair("a", "1"), new NameValuePair("b", "x y"))));
    }

    /** Headers carry the app's version code and one timestamp; values are kept on one printable line. */
    @Test
    public void headers() {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, String> headers = Headers.buildHeaders(app);
        assertEquals("1", headers.get("versionCode"));
        assertEquals(app.getPackageName(), headers.get("packagename"));
        assertTrue(headers.get("token").startsWith(headers.get("time") + ":"));
        assertEquals("", Headers.encodeHeaderValue(null));
        assertEquals("Pixel 7", Headers.encodeHeaderValue("Pixel\n 7"));
        assertEquals("Z%C3%BCrich+1", Headers.encodeHeaderValue("Zürich 1"));
        assertEquals("a%09b", Headers.encodeHeaderValue("a\tb"));
    }
}
