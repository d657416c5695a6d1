package com.zalvilor.android.browser.util;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import java.io.File;

/**
 * 下载用到的文件工具：文件名、Cookie、下载目录、文件存在/删除、大小格式化。
 */
public class FileUtils {

    /**
     * The name from the Content-Disposition header or the URL (URLUtil), with the characters a
     * file name cannot hold replaced by "_". The generic octet-stream type keeps the name's own
     * extension.
     */
    public static String guessFileName(String url, String contentDisposition, String mimetype) {
        String name = URLUtil.guessFileName(url, contentDisposition, "application/octet-stream".equals(mimetype) ? null : mimetype);
        return name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
    }

    /**
     * The WebView cookies for the url, null when there are none.
     */
    public static String getCookie(String url, String userAgent) {
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * "/Download", appended to a storage root.
     */
    public static String getDownloadDirName() {
        return File.separator + Environment.DIRECTORY_DOWNLOADS;
    }

    public static String getDownloadDirPath() {
        return Environment.getExternalStorageDirectory().getPath() + getDownloadDirName();
    }

    /**
     * path is a plain path or a "file://" URI.
     */
    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(toPath(path)).exists();
    }

    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(toPath(path)).delete();
        }
    }

    public static String formatFileSize(int size) {
        return StorageUtils.formatSize(size);
    }

    private static String toPath(String path) {
        return path.startsWith("file:") ? Uri.parse(path).getPath() : path;
    }
}
