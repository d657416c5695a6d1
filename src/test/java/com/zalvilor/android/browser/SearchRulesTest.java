/*
 * Checks, without launching an activity, how typed text is classed as an address or as search
 * words, how addresses are normalised before loading, and how the default engine builds a search
 * URL.
 */
package com.zalvilor.android.browser;

import com.zalvilor.android.browser.search.SearchEnginePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the URL search view rests on: address or search words. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    @Test
    public void addressesLoadNormalisedAndOtherTextIsSearched() {
        // Accepted forms include bare hosts with path and query, an IP with port, any-case
        // schemes, and scheme addresses such as market, mailto and about.
        for (String url : new String[]{"example.org", " example.org/a?q=1 ", "127.0.0.1:8080/a", "HTTPS://x.org",
                "market://details?id=x", "mailto:a@b.org", "about:blank"}) {
            assertTrue(url, UrlUtils.isValidUrl(url));
        }
        // Text with spaces, a single word, a number with a dot, and blank text are all treated as
        // searches.
        for (String text : new String[]{"hello world", "hello", "example.org is", "3.5", " ", ""}) {
            assertFalse(text, UrlUtils.isValidUrl(text));
        }
        assertEquals("http://example.org/a", UrlUtils.normalizeUrl(" example.org/a ", false));
        assertEquals("https://example.org", UrlUtils.normalizeUrl("example.org", true));
        assertEquals("HTTPS://x.org", UrlUtils.normalizeUrl("HTTPS://x.org", false));
        assertEquals("about:blank", UrlUtils.normalizeUrl("about:blank", false));

        // With no stored choice the default engine applies; it encodes each plus as %2B, & as %26,
        // = as %3D and spaces as plus, so "c++ & a=b" gives c%2B%2B+%26+a%3Db.
        BrowserSettings.getInstance().getPreferences().edit().remove(BrowserSettings.PREF_SEARCH_ENGINE).commit();
        SearchEnginePreference engine = SearchEnginePreference.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("https://www.google.com/search?q=c%2B%2B+%26+a%3Db", engine.getSearchUrl("c++ & a=b"));
    }
}
