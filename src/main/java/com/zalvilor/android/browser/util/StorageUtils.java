/*
 * Reports storage and memory figures for the device. It walks the StorageManager volume list
 * through reflection to find volumes that are mounted, removable, or contain a given path. It
 * measures file systems with StatFs, using the long-valued StatFs getters on API 18 and later.
 * Size methods return 0 when a lookup throws, and the boolean checks return false, so callers get
 * a value rather than an exception. formatSize turns byte counts into text, and getTotalMemory
 * reads the kernel's memory total rather than a volume size.
 */
package com.zalvilor.android.browser.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.support.v4.os.EnvironmentCompat;

import com.zalvilor.android.browser.nlog.NLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageUtils {

    private static final String TAG = "StorageUtils";

    /**
     * Binary units: a kilobyte here is 1024 bytes, so BYTES_PER_GB is 1073741824, which still fits
     * in int arithmetic before it is widened to long.
     */
    public static final int BYTES_PER_KB = 1024;
    public static final long BYTES_PER_MB = 1024 * 1024;
    public static final long BYTES_PER_GB = 1024 * 1024 * 1024;


    /**
     * Looks up StorageManager.getVolumeList and the getPath and isRemovable methods of
     * StorageVolume by reflection. For each volume it settles a state, and when that state is
     * mounted it calls getTotalSize and getAvailableSize on the volume's path. It returns nothing,
     * and any reflection or invocation failure is printed and ends the scan.
     */
    public static void scanVolumes(Context context) {
        StorageManager sm = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        Method getVolumeList;
        Method getVolumePath;
        Method isRemovable;
        Method getVolumeState = null;

        try {
            getVolumeList = sm.getClass().getMethod("getVolumeList");
            Class<?> storageVolumeClazz = Class
                    .forName("android.os.storage.StorageVolume");
            getVolumePath = storageVolumeClazz.getMethod("getPath");
            isRemovable = storageVolumeClazz.getMethod("isRemovable");
            // getState is looked up only above API 19, and a missing getState is tolerated here so
            // that the state falls through to the branches below.
            if (android.os.Build.VERSION.SDK_INT > 19) {
                try {
                    getVolumeState = storageVolumeClazz.getMethod("getState");
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }

            Object result = getVolumeList.invoke(sm);

            // getVolumeList yields an array of StorageVolume, which is walked with
            // java.lang.reflect.Array because its element type is not known at compile time.
            final int length = Array.getLength(result);

            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getVolumePath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                String state = null;
                // State is chosen in this order: the volume's own getState; then
                // Environment.getStorageState when the API is at least 19 (also reached above 19
                // if getState was not found); then EnvironmentCompat for removable volumes on
                // older releases. A non-removable volume on an older release is assumed mounted.
                if (getVolumeState != null) {
                    state = (String) getVolumeState.invoke(storageVolumeElement);
                } else if (Build.VERSION.SDK_INT >= 19) {
                    state = Environment.getStorageState(new File(
                            path));
                } else if (removable) {
                    state = EnvironmentCompat.getStorageState(new File(
                            path));
                } else {
                    state = Environment.MEDIA_MOUNTED;
                }
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    getTotalSize(path);
                    getAvailableSize(path);
                }
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the size in bytes of the first removable volume whose StorageManager.getVolumeState
     * is mounted, calling each method by name through InvokeUtil.invokeMethod. Non-removable
     * volumes are skipped, and 0 is returned when no volume qualifies or any call throws.
     */
    public static long getRemovableStorageTotalSize(Context context) {
        long storageSize = 0;
        StorageManager sm = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        try {
            Object[] volumeArray = (Object[]) InvokeUtil.invokeMethod(sm, "getVolumeList", new Object[0]);
            if (volumeArray != null) {
                for (Object volume : volumeArray) {
                    boolean isRemove = (Boolean) InvokeUtil.invokeMethod(volume, "isRemovable", new Object[0]);
                    if (!isRemove) {
                        continue;
                    }
                    String path = (String) InvokeUtil.invokeMethod(volume, "getPath", new Object[0]);
                    String volumeState = (String) InvokeUtil.invokeMethod(sm, "getVolumeState", new Object[]{path});
                    if (volumeState.equals(Environment.MEDIA_MOUNTED)) {

                        android.os.StatFs sf = new android.os.StatFs(path);
                        // Before API 18 the int getters are used, and both values are widened to
                        // long before multiplying. For example, 4096-byte blocks times 7,800,000
                        // blocks gives 31,948,800,000 bytes, which would not fit in an int.
                        if (android.os.Build.VERSION.SDK_INT >= 18) {
                            storageSize = sf.getBlockSizeLong() * sf.getBlockCountLong();
                        } else {
                            int blockSize = sf.getBlockSize();
                            storageSize = (long) sf.getBlockCount() * (long) blockSize;
                        }

                        return storageSize;
                    }
                }
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        return storageSize;
    }


    // total size of the file system containing the path
    public static long getTotalSize(String path) {
        // StatFs on a path it cannot read throws, which is caught below and reported as 0.
        try {
            long totalSize  = 0 ;
            android.os.StatFs sf = new android.os.StatFs(path);
            if (android.os.Build.VERSION.SDK_INT >= 18) {
                long blockSize = sf.getBlockSizeLong();
                long blockCount = sf.getBlockCountLong();
                totalSize = blockSize * blockCount;

            } else {
                // The int results are widened on assignment, so the product is computed in long.
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                totalSize = blockSize * blockCount;

            }

            return totalSize;

        } catch (Exception e) {
            e.printStackTrace();
            return 0 ;
        }

    }

    /**
     * Returns the MemTotal figure from /proc/meminfo in kilobytes, as the kernel reports it. A
     * first line such as "MemTotal:  3809236 kB" splits on whitespace into MemTotal:, 3809236 and
     * kB, and index 1 is parsed. Any read or split failure leaves the value null and yields 0.
     */
    public static long getTotalMemory(Context context){
        FileReader localFileReader = null;
        String totalMemory = null;
        try {
            localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            totalMemory = localBufferedReader.readLine().split("\\s+")[1];
            localBufferedReader.close();
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }finally {
            // Closing the underlying reader here also covers the path where readLine throws before
            // the buffered reader is closed.
            Streams.closeQuietly(localFileReader);
        }
        return totalMemory != null ? Long.parseLong(totalMemory) : 0L;
    }

    // get available size
    public static long getAvailableSize(String path) {
        try {
            long availableSize = 0 ;
            StatFs sf = new StatFs(path);
            // Counts available blocks, the ones usable by an unprivileged app, rather than all
            // free blocks.
            if (android.os.Build.VERSION.SDK_INT >= 18) {
                long blockSize = sf.getBlockSizeLong();
                long blockCount = sf.getAvailableBlocksLong();
                availableSize = blockSize * blockCount;

            } else {
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getAvailableBlocks();
                availableSize = blockSize * blockCount;
            }

            return availableSize;


        } catch (Exception e) {
            e.printStackTrace();
            return 0 ;
        }


    }

    /**
     * Picks the largest unit whose value is at least 1 and prints two decimals: 1536 gives 1.50KB,
     * 1572864 gives 1.50MB, and 1073741824 gives 1.00GB. Zero and negative sizes print as "0" with
     * no unit. String.format uses the default locale, so the decimal separator can be a comma.
     */
    public static String formatSize(long size) {
        String formatStr = null;
        if (size <= 0) {
            formatStr = "0";
            return formatStr;
        }
        double dSize = (double) size;
        double gSize = dSize / BYTES_PER_GB;
        if (gSize >= 1) {
            return String.format("%.2fGB", gSize);
        }
        double mSize = dSize / BYTES_PER_MB;
        if (mSize >= 1) {
            return String.format("%.2fMB", mSize);
        }
        double kSize = (double) size / BYTES_PER_KB;
        return String.format("%.2fKB", kSize);
    }

    /**
     * Returns whether the first volume in getVolumeList order whose mount path is a string prefix
     * of path is mounted. For example, "/storage/emulated/0/Download" is decided by the volume at
     * "/storage/emulated/0". Returns false when no volume matches or reflection fails, and a null
     * path throws inside the try, which also yields false.
     */
    public static boolean isPathMounted(Context context, String path) {
        StorageManager sm = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        Method getVolumeList;
        Method getVolumePath;
        Method isRemovable;
        Method getVolumeState = null;

        try {
            getVolumeList = sm.getClass().getMethod("getVolumeList");
            Class<?> storageVolumeClazz = Class
                    .forName("android.os.storage.StorageVolume");
            getVolumePath = storageVolumeClazz.getMethod("getPath");
            isRemovable = storageVolumeClazz.getMethod("isRemovable");
            if (android.os.Build.VERSION.SDK_INT > 19) {
                try {
                    getVolumeState = storageVolumeClazz.getMethod("getState");
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
            Object result = getVolumeList.invoke(sm);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String mountPath = (String) getVolumePath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                // Uses the same state selection as scanVolumes, computed for each volume before
                // the prefix test.
                String state = null;
                if (getVolumeState != null) {
                    state = (String) getVolumeState.invoke(storageVolumeElement);
                } else if (Build.VERSION.SDK_INT >= 19) {
                    state = Environment.getStorageState(new File(
                            mountPath));
                } else if (removable) {
                    state = EnvironmentCompat.getStorageState(new File(
                            mountPath));
                } else {
                    state = Environment.MEDIA_MOUNTED;
                }

                if (path.startsWith(mountPath)) {
                    return Environment.MEDIA_MOUNTED.equals(state);
                }

            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * Returns true as soon as one removable volume reports mounted through
     * StorageManager.getVolumeState. A null volume list, no such volume, or any exception gives
     * false.
     */
    public static boolean hasMountedRemovableVolume(Context context) {
        StorageManager sm = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        try {
            Object[] volumeArray = (Object[]) InvokeUtil.invokeMethod(sm, "getVolumeList", new Object[0]);
            if(volumeArray != null){
                for (Object volume : volumeArray) {
                    boolean isRemove = (Boolean) InvokeUtil.invokeMethod(volume, "isRemovable", new Object[0]);
                    if (!isRemove) {
                        continue;
                    }
                    String path = (String) InvokeUtil.invokeMethod(volume, "getPath", new Object[0]);
                    String volumeState = (String) InvokeUtil.invokeMethod(sm, "getVolumeState", new Object[]{path});
                    if (volumeState.equals(Environment.MEDIA_MOUNTED)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Measures the file system holding Environment.getDataDirectory with the int StatFs getters on
     * every API level, widening them to long before multiplying. Any failure returns 0.
     */
    public static long getInternalTotalSize(){
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            long totalSize = blockCount * blockSize;
            return totalSize;

        } catch (Exception e) {
            return 0;
        }
    }
}
