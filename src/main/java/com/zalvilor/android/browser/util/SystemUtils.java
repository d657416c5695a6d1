/*
 * Answers questions about the device and its locales by reading system files, checking fixed file
 * paths and querying Android services. Every method is static and stateless, so calls can come in
 * any order. Root checks test whether a file named su exists in a few fixed directories. Memory
 * and CPU details come from the first line of the matching /proc file, and storage sizes come from
 * StatFs block counts. Failures in the file, reflection and StatFs methods are caught and turned
 * into a default of 0, false or an empty string instead of being thrown.
 */
package com.zalvilor.android.browser.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

/** A collection of system related utility methods. */
public final class SystemUtils {

    /**
     * Checks three fixed paths in order and returns true at the first that exists; it only tests
     * existence, not whether the file can be run. It shares /system/bin and /system/xbin with
     * hasSuInCommonPaths, but /data/bin is checked only here.
     */
    public static boolean hasSuBinary() {
        if (new File("/system/bin/su").exists()) {
            return true;
        } else if (new File("/system/xbin/su").exists()) {
            return true;
        } else if (new File("/data/bin/su").exists()) {
            return true;
        }
        return false;
    }

    /**
     * Two locales match when both are the same reference, including both null, or when their
     * languages are equal and their countries are equal; a single null gives false.
     */
    public static boolean isSameLocale(Locale locale1, Locale locale2) {
        if (locale1 == locale2) {
            return true;
        }
        if ((locale1 == null) || (locale2 == null)) {
            return false;
        }
        if (!locale1.getLanguage().equals(locale2.getLanguage())) {
            return false;
        }
        // TextUtils.equals also counts two null countries as equal.
        if (TextUtils.equals(locale1.getCountry(), locale2.getCountry())) {
            return true;
        }
        return false;
    }

    /**
     * Results of getLocaleMatchLevel; a higher value means a closer match.
     */
    public static final int MISMATCH = 0;
    public static final int LANGUAGE_MATCH = 1;
    public static final int COUNTRY_MATCH = 2;
    public static final int EXACT_MATCH = 3;

    public static int getLocaleMatchLevel(Locale locale1, Locale locale2) {
        // Both locales must be non-null, because the branches call methods on each. Language is
        // tested before country, so COUNTRY_MATCH only comes back when languages differ: en_US and
        // en_GB give LANGUAGE_MATCH (1), while fr_CA and en_CA give COUNTRY_MATCH (2).
        if (locale1.equals(locale2) || isSameLocale(locale1, locale2)) {
            return EXACT_MATCH;
        } else if (locale1.getLanguage().equalsIgnoreCase(locale2.getLanguage())) {
            return LANGUAGE_MATCH;
        } else if (locale1.getCountry().equalsIgnoreCase(locale2.getCountry())) {
            return COUNTRY_MATCH;
        } else {
            return MISMATCH;
        }
    }

    /** Get the total memory value from the first line of /proc/meminfo. */
    public static long getTotalMemory(Context context) {
        // Only the first line is read, and the number after its label is returned as is, with no
        // unit conversion. The result is 0 when the file can't be read or parsed.
        String meminfoPath = "/proc/meminfo";
        String lastValue = null;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(meminfoPath);
            bufferedReader = new BufferedReader(fileReader, 8192);
            String line = bufferedReader.readLine();
            // A line such as "MemTotal:  3809036 kB" splits into ["MemTotal:", "3809036", "kB"],
            // so index 1 holds 3809036.
            String[] total = line.split("\\s+");
            lastValue = total[1];
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and the failure path, so the reader is released even when
            // readLine or split throws.
            Streams.closeQuietly(fileReader);
        }
        if (lastValue != null) {
            return Long.parseLong(lastValue);
        }
        return 0;
    }

    /** Check if the external storage is mounted. */
    public static boolean isExternalStorageMounted() {
        // Only the plain mounted state counts, so storage mounted read-only gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /** Check whether a removable storage volume is mounted. */
    public static boolean isRemovableStorageMounted(Context context) {
        StorageManager storageManager =
                (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // The storage methods are called by name through InvokeUtil. Any exception on this
            // path, such as a null isRemovable being unboxed, sends control to the catch and gives
            // false.
            Object[] storageVolumes =
                    (Object[]) InvokeUtil.invokeMethod(storageManager, "getVolumeList", new Object[0]);
            if (storageVolumes != null) {
                for (Object volume : storageVolumes) {
                    Boolean isRemovable =
                            (Boolean) InvokeUtil.invokeMethod(volume, "isRemovable", new Object[0]);
                    // Volumes that are not removable are skipped, so the method returns true at
                    // the first volume that is both removable and mounted.
                    if (!isRemovable) {
                        continue;
                    }
                    String state =
                            (String)
                                    InvokeUtil.invokeMethod(
                                            storageManager,
                                            "getVolumeState",
                                            new Object[] {
                                                (String)
                                                        InvokeUtil.invokeMethod(
                                                                volume, "getPath", new Object[0])
                                            });
                    // The state is looked up by the volume's path, and only an exact mounted state
                    // ends the search with true.
                    if (!state.equals(Environment.MEDIA_MOUNTED)) {
                        continue;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /** Return the total size of the internal storage. */
    public static long getInternalStorageSize() {
        StatFs fs;
        long blockSize;
        int totalBlocks;
        try {
            // The data directory's block size times its block count gives the total in bytes, and
            // any StatFs failure gives 0.
            fs = new StatFs(Environment.getDataDirectory().getPath());
            blockSize = fs.getBlockSize();
            totalBlocks = fs.getBlockCount();
        } catch (Exception e) {
            return 0;
        }
        // The product is taken in long: 4096-byte blocks times 3,000,000 blocks is 12,288,000,000,
        // which is too large for an int.
        return ((long) totalBlocks) * blockSize;
    }

    /** Return the total size of the external storage. */
    public static long getExternalStorageSize() {
        // Storage that is not mounted counts as 0 bytes, and so does any StatFs failure.
        if (isExternalStorageMounted()) {
            StatFs fs;
            try {
                fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                // From API 18 the long getters are used; older releases only have the int getters,
                // whose values are widened to long before they are multiplied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    return fs.getBlockSizeLong() * fs.getBlockCountLong();
                long blockSize = fs.getBlockSize();
                long totalBlocks = fs.getBlockCount();
                return blockSize * totalBlocks;
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /** Return the value of the first line of /proc/cpuinfo. */
    public static String getCpuModel() {
        String cpuinfoPath = "/proc/cpuinfo";
        String detectedModel = "";
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(cpuinfoPath);
            bufferedReader = new BufferedReader(fileReader);
            String line = bufferedReader.readLine();
            // The limit of 2 splits only at the first colon followed by whitespace, so
            // "Processor\t: AArch64 Processor rev 4" yields "AArch64 Processor rev 4". A line with
            // no such colon, or an empty file, throws inside the try and leaves the empty string.
            String[] modelParts = line.split(":\\s+", 2);
            detectedModel = modelParts[1];
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both readers are closed in finally, so each path releases them.
            Streams.closeQuietly(bufferedReader);
            Streams.closeQuietly(fileReader);
        }
        return detectedModel;
    }

    /** Check binary su several paths. */
    public static boolean hasSuInCommonPaths() {
        // Each directory ends in a slash, so adding "su" forms the full path of the binary.
        String[] paths = {
            "/system/bin/",
            "/system/xbin/",
            "/system/sbin/",
            "/sbin/",
            "/vendor/bin/"
        };
        try {
            for (int i = 0; i < paths.length; i++) {
                String path = paths[i] + "su";
                File pathToExec = new File(path);

                if (pathToExec != null) {
                    if (pathToExec.exists()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // A failed check counts as no su binary found
        }
        return false;
    }

    /** Get SIM card country. */
    public static String getSimCountry(Context context) {
        // The SIM's ISO country code is returned when present; a null or empty code falls back to
        // the default locale's country, which can itself be empty.
        TelephonyManager telephony =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = telephony.getSimCountryIso();
        if (code == null || code.isEmpty()) {
            return Locale.getDefault().getCountry();
        }
        return code;
    }
}
