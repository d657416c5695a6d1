package com.zalvilor.android.browser.adapter;

import com.zalvilor.android.browser.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Suggestions match the typed text literally: LIKE wildcards, quotes and the escape character. */
@RunWith(RobolectricTestRunner.class)
public class UrlSortAdapterTest {

    @Test
    public void typedTextMatchesLiterallyInHistoryAndBookmarks() {
        DatabaseManager db = DatabaseManager.getInstance();
        for (String path : new String[]{"q%z", "qaaz", "q_z", "qxz", "q/z", "q[z]"}) {
            db.addHistory("http://like.example/" + path, "Like");
        }
        db.addBookmark("http://quote.example/", "it's (1) & more");
        UrlSortAdapter adapter = new UrlSortAdapter(RuntimeEnvironment.getApplication(), null, null);

        assertEquals(Arrays.asList("q%z", "http://like.example/q%z"), rows(adapter, "q%z"));
        assertEquals(Arrays.asList("q_z", "http://like.example/q_z"), rows(adapter, "q_z"));
        assertEquals(Arrays.asList("q/z", "http://like.example/q/z"), rows(adapter, "q/z"));
        assertEquals(Arrays.asList("q[z]", "http://like.example/q[z]"), rows(adapter, "q[z]"));
        assertEquals(Arrays.asList("it's (1) &", "http://quote.example/"), rows(adapter, "it's (1) &"));
        assertEquals(Arrays.asList("  "), rows(adapter, "  "));
        assertEquals(new ArrayList<String>(), rows(adapter, ""));
    }

    private static List<String> rows(UrlSortAdapter adapter, String typed) {
        adapter.filter(typed);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i).getDisplayname());
        }
        return rows;
    }
}
