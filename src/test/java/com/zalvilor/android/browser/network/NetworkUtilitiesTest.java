/*
 * Robolectric tests of two network helpers: how Headers encodes a header value and which headers
 * it builds for the app, and how URLEncodedUtils parses a query and writes pairs back out in two
 * forms.
 */
package com.zalvilor.android.browser.network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** Headers and URLEncodedUtils answer as their comments say. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilitiesTest {

    @Test
    public void headers() {
        // The newline is removed outright rather than turned into a space, while the real space
        // stays.
        assertEquals("ab c", Headers.encodeHeaderValue("a\nb c"));
        // Non-ASCII text is form-encoded as UTF-8, so ü gives the two bytes %C3%BC and the space
        // gives a plus sign.
        assertEquals("Z%C3%BCr+ich", Headers.encodeHeaderValue("Zür ich"));
        Map<String, String> h = Headers.buildHeaders(RuntimeEnvironment.getApplication());
        assertEquals("1", h.get("versionCode"));
        // The token starts with the map's own time value and a colon, so the check holds whatever
        // time the headers were built at.
        assertEquals(h.get("time") + ":1000022P+S3GS1TDB3P6N52s/GTg==", h.get("token"));
    }

    @Test
    public void urlEncodedUtils() {
        // An empty value parses as null, an empty name is kept as an empty string, and %20 and %26
        // decode to a space and an ampersand.
        List<NameValuePair> pairs = URLEncodedUtils.parseQuery(URI.create("http://h/p?a=1%202&b=&=c&d=%26"), null);
        assertEquals("[a=1 2, b=null, =c, d=&]", pairs.toString());
        // A pair holding a second equals sign is refused rather than split.
        assertThrows(IllegalArgumentException.class, () -> URLEncodedUtils.parseQuery(URI.create("http://h/?a=b=c"), null));
        List<NameValuePair> out = Arrays.asList(new NameValuePair("v", "1 0"), new NameValuePair("n", null));
        // format form-encodes the space as a plus sign and writes a null value as nothing, while
        // toQueryString joins the raw text, keeping the space and printing null.
        assertEquals("v=1+0&n=", URLEncodedUtils.format(out, null));
        assertEquals("v=1 0&n=null", URLEncodedUtils.toQueryString(out));
    }
}
