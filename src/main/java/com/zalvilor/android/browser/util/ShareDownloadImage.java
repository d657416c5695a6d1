/*
 * Downloads an image with an HTTP GET, decodes it to a Bitmap, saves it as a PNG file on external
 * storage and opens the system share chooser with a FileProvider URI for it. downloadImage drives
 * the whole flow and calls shareBitmap itself, so callers make one call and learn of download
 * failures through failMessage on the Handler they pass. normalizeImageExtension only chooses the
 * extension of the saved file's name.
 */
package com.zalvilor.android.browser.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import com.zalvilor.android.browser.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ShareDownloadImage {
    private static ShareDownloadImage instance;
    // 获取网络源文件的错误标识
    private final int failMessage = 109;

    /**
     * Checked in this order by normalizeImageExtension, so an earlier entry wins when several
     * occur inside one string.
     */
    private static String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "bmp", "png", "webp", "gif", "tiff", "svg", "dxf", "pcx", "emf", "wmf", "eps", "tga"};

    public ShareDownloadImage() {

    }

    /**
     * Lazily creates one shared instance on the first call.
     */
    public static ShareDownloadImage getInstance() {
        if (instance == null) {
            instance = new ShareDownloadImage();
        }
        return instance;
    }

    /**
     * Blocking call with 5000 ms connect and read timeouts. Only HTTP 200 counts as success; any
     * other status, a bad URL or any exception sends failMessage, and the returned bitmap stays
     * null unless decoding had already finished.
     */
    public Bitmap downloadImage(String src, Context context, Handler handler) {
        Bitmap mBitmap = null;
        try {
            URL mUrl = new URL(src);
            HttpURLConnection mHttpURLConnection = (HttpURLConnection) mUrl.openConnection();
            mHttpURLConnection.setRequestMethod("GET");
            mHttpURLConnection.setReadTimeout(5000);
            mHttpURLConnection.setConnectTimeout(5000);
            mHttpURLConnection.connect();
            if (mHttpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                mBitmap = BitmapFactory.decodeStream(mHttpURLConnection.getInputStream());
                mHttpURLConnection.disconnect();
                // Sharing runs inside the try, so an exception from shareBitmap, such as a null
                // bitmap from an undecodable stream, is also reported through failMessage.
                shareBitmap(mBitmap, context, src);
            } else {
                handler.sendEmptyMessage(failMessage);
            }

        } catch (MalformedURLException e) {
            handler.sendEmptyMessage(failMessage);
            e.printStackTrace();
        } catch (IOException e) {
            handler.sendEmptyMessage(failMessage);
            e.printStackTrace();
        } catch (Exception e) {
            handler.sendEmptyMessage(failMessage);
            e.printStackTrace();
        }
        return mBitmap;
    }

    static void shareBitmap(Bitmap bitmap, Context context, String src) {
        String format = src.substring(src.lastIndexOf(".") + 1).trim().toLowerCase();
        format = normalizeImageExtension(format);
        // Every share writes the same file name at the storage root, replacing the previous image
        // with that extension; the bytes are PNG whatever the extension says.
        String name = "/SHAREPRICTURE" + "." + format;
        String saveFile = Environment.getExternalStorageDirectory().getPath() + name;
        File file = new File(saveFile);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        try {
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // Lets the chosen app read the content URI without needing storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(context, "com.tbrowser.fileProvider", file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            context.startActivity(
                    Intent.createChooser(shareIntent, context.getString(R.string.choosertitle_sharevia)));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    static String normalizeImageExtension(String fileExtension) {
        String lowerCaseFileExtension = fileExtension.toLowerCase();
        for (String extension : IMAGE_EXTENSIONS) {
            if (lowerCaseFileExtension.equals(extension)) {
                // An exact match keeps the input as given; otherwise the first listed extension
                // contained in it is returned, and "jpg" when none is.
                return fileExtension;
            }
            if (lowerCaseFileExtension.contains(extension)) {
                return extension;
            }
        }
        return "jpg";
    }
}
