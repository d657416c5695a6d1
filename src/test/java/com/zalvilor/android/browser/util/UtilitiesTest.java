/*
 * Robolectric tests that check the util classes by their results: storage sizes over a shadowed
 * StatFs and a registered volume, locale match levels, system-property reads, line and byte
 * reading on streams, a tip flag driven by BrowserSettings preferences, timestamp formatting, LIKE
 * escaping and charset parsing. Each test sets shadow state first, then asserts on returned
 * values.
 */
package com.zalvilor.android.browser.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.zalvilor.android.browser.BrowserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The utilities answer as their comments say. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storageUtils() {
        // 1610612736 is 1.5 × 1024³, so the expected text shows 1024-based units with two
        // decimals.
        assertEquals("1.50GB", StorageUtils.formatSize(1610612736L));
        // The arguments are 1000000 blocks, 900000 free and 600000 available; ShadowStatFs counts
        // 4096-byte blocks, so the total is the block count times 4096, not the free or available
        // count.
        ShadowStatFs.registerStats("/mnt/sd", 1000000, 900000, 600000);
        assertEquals(4096L * 1000000, StorageUtils.getTotalSize("/mnt/sd"));
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(new StorageVolumeBuilder(
                "sd", new File("/mnt/sd"), "sd", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        assertTrue(StorageUtils.isPathMounted(app, "/mnt/sd/x"));
        // The volume registered above is removable and rooted at /mnt/sd, so its total is the
        // StatFs total registered for that path.
        assertEquals(4096L * 1000000, StorageUtils.getRemovableStorageTotalSize(app));
    }

    @Test
    public void systemUtils() {
        assertTrue(SystemUtils.isSameLocale(Locale.US, new Locale("en", "US", "POSIX")));
        assertEquals(SystemUtils.LANGUAGE_MATCH, SystemUtils.getLocaleMatchLevel(Locale.US, Locale.UK));
        // fr_FR and de_FR agree only on the country; en_US and en_GB above agree only on the
        // language.
        assertEquals(SystemUtils.COUNTRY_MATCH, SystemUtils.getLocaleMatchLevel(Locale.FRANCE, new Locale("de", "FR")));
        assertEquals(Locale.getDefault().getCountry(), SystemUtils.getSimCountry(app));
    }

    @Test
    public void ssvUtils() {
        ShadowSystemProperties.override("ro.ssv.enabled", "true");
        assertTrue(SsvUtils.isSsvEnabled(app));
        // Even with persist.sys.mcc.mnc set to sim_lock, the expected MCC/MNC is the
        // gsm.sim.operator.numeric value.
        ShadowSystemProperties.override("persist.sys.mcc.mnc", "sim_lock");
        ShadowSystemProperties.override("gsm.sim.operator.numeric", "310260");
        assertEquals("310260", SsvUtils.getOperatorMccMnc(app));
    }

    @Test
    public void streams() throws Exception {
        // CRLF ends the first line, a CR with no LF after it stays inside the second line, and the
        // trailing "e" has no line end, so reading it hits end of stream and throws.
        ByteArrayInputStream in = new ByteArrayInputStream("ab\r\nc\rd\ne".getBytes("US-ASCII"));
        assertEquals("ab", Streams.readLine(in));
        assertEquals("c\rd", Streams.readLine(in));
        assertThrows(EOFException.class, () -> Streams.readLine(in));
        // Offset 2 plus length 3 reaches past the end of a 4-byte buffer, so this fails even
        // though the stream holds 8 bytes.
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> Streams.readFully(new ByteArrayInputStream(new byte[8]), new byte[4], 2, 3));
        // Asking to discard 5000 bytes of a 10-byte stream returns the 10 actually discarded.
        assertEquals(10, Streams.discardBytes(new ByteArrayInputStream(new byte[10]), 5000));
    }

    @Test
    public void arrayUtils() {
        assertTrue(ArrayUtils.isEmpty(new String[0]) && ArrayUtils.lengthOf(null) == 0);
    }

    @Test
    public void safeUtils() {
        SharedPreferences prefs = BrowserSettings.getInstance().getPreferences();
        prefs.edit().putBoolean(BrowserSettings.PREF_SAFE_BROWSING, false).commit();
        assertTrue(SafeUtils.shouldShowSafeTip(app));
        SafeUtils.setSafeTipShowed(true);
        assertFalse(SafeUtils.shouldShowSafeTip(app));
        // The key is removed so later tests read the preference's default again.
        prefs.edit().remove(BrowserSettings.PREF_SAFE_BROWSING).commit();
    }

    /**
     * 1500000000000 ms is 02:40 UTC on 2017-07-14; zones from UTC-12 to UTC+14 put the local date
     * on the 13th or 14th, hence the pattern.
     */
    @Test
    public void simpleDateFormatUtil() {
        // epoch millis, shown in the local time zone
        assertTrue(SimpleDateFormatUtil.formatTimestamp("1500000000000").matches("2017-07-1[34] \\d\\d:\\d\\d"));
    }

    @Test
    public void sqliteEscape() {
        assertNull(SqliteEscape.escapeLike(""));
        // '/' is the escape: each of % _ / [ ] & ( ) gets a '/' before it, so "a/[b]" becomes
        // "a///[b/]", and the quote in it's is doubled for SQL.
        assertEquals("50/%/_off a///[b/]/&/(c/)it''s", SqliteEscape.escapeLike("50%_off a/[b]&(c)it's"));
    }

    @Test
    public void responseUtils() {
        assertEquals("UTF-8", ResponseUtils.getCharset("text/html; charset=").name());
        // The parameter name matches regardless of case, and spaces around '=' are skipped.
        assertEquals("ISO-8859-1", ResponseUtils.getCharset("text/html; Charset = ISO-8859-1").name());
    }
}
