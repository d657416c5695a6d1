/*
 * Wraps the system DownloadManager in a single shared instance that starts browser downloads,
 * tracks them and reacts when they finish. A start call goes through requestStoragePermission,
 * then showDownloadChooser (an optional save-location popup), then startDownloadIfAvailable or
 * enqueueWithIndexedName (file-name clashes), and ends in prepareAndEnqueue. That last step either
 * enqueues the request with the system or, for image MIME types, streams the file itself in a
 * DownloadFilesTask. System downloads become DownloadUrlEntity items in the shared entities list,
 * keyed by download id; a ContentObserver and updateDownloadStatus refresh them and notify an
 * optional DownloadListener. The context, url and pendingUrl fields are overwritten by each start
 * call and read later by callbacks, so overlapping downloads share them.
 */
package com.zalvilor.android.browser.download;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.zalvilor.android.browser.Browser;
import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.Controller;
import com.zalvilor.android.browser.DatabaseManager;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.Tab;
import com.zalvilor.android.browser.bean.DownloadUrlEntity;
import com.zalvilor.android.browser.preferences.BrowserPreferencesPage;
import com.zalvilor.android.browser.reflection.ReflectHelper;
import com.zalvilor.android.browser.util.DialogUtils;
import com.zalvilor.android.browser.util.FileUtils;
import com.zalvilor.android.browser.util.NetworkUtils;
import com.zalvilor.android.browser.util.PermissionUtil;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.zalvilor.android.browser.util.ToastUtil;
import com.zalvilor.android.browser.util.log.Logger;
import com.zalvilor.android.browser.widget.BrowserDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载管理类，封装下载相关动作，以提供外部调用。
 */
public class BrowserDownloadManager {
    /**
     * Obtained in prepareAndEnqueue, or lazily from the application context by the query methods;
     * downloadToFile uses it too and relies on prepareAndEnqueue having set it before the image
     * task starts.
     */
    DownloadManager downloadManager;//系统下载管理对象

    /**
     * Context from the latest startDownload or enqueueDownload call; updateDownloadStatus dialogs
     * and DownloadFilesTask read it, so it always refers to whichever start call came last.
     */
    Context context;

    /**
     * App-level status codes stored in DownloadUrlEntity and sent to the listener; they differ
     * from the DownloadManager STATUS_ constants. deleteDownload relies on their order: any value
     * above STATE_QUEUED means a file may exist on disk.
     */
    public final static int STATE_QUEUED = 0;
    public final static int STATE_DOWNLOADING = 1;
    public final static int STATE_COMPLETED = 2;
    public final static int STATE_PAUSED = 3;
    public final static int STATE_PENDING = 4;
    public final static int STATE_FAILED = 5;
    public final static int STATE_REMOVED = 6;
    public final static int STATE_NOT_FOUND = 7;
    /**
     * Kept between errors so handleDownloadError re-shows one dialog instead of stacking new ones;
     * created on first need.
     */
    private BrowserDialog dialog;
    /**
     * Reused by showOpenToast while the same activity asks; toastActivity records which activity
     * the toast was built for.
     */
    public SuperActivityToast toast;
    private Activity toastActivity;
    /**
     * Non-null only while registered; registerObserver checks it to avoid registering twice, and
     * unregisterObserver resets it.
     */
    private DownloadChangeObserver changeObserver;
    /**
     * Source address of the latest start call; prepareAndEnqueue copies it into a local before any
     * dialog callback can run.
     */
    private String url;
    /**
     * Page offered to the user after a successful download; both start methods clear it, so
     * setPendingUrl must be called after them to take effect.
     */
    private String pendingUrl;
    /**
     * Observed provider URI; notifications for one download arrive with its numeric id appended,
     * which onChange parses.
     */
    private final Uri downloadsUri = Uri.parse("content://downloads/my_downloads");
    /**
     * Created lazily by addDownloadEntity, so it is null until the first system enqueue; a
     * CopyOnWriteArrayList lets observer callbacks iterate while deleteDownload removes items on
     * another thread.
     */
    private List<DownloadUrlEntity> entities;
    private DownloadListener listener;

    /**
     * Holder idiom: InstanceHolder is loaded on first call, which creates the single instance
     * lazily and thread-safely.
     */
    public static BrowserDownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Only effective after a start call, since startDownload and enqueueDownload both reset
     * pendingUrl to null.
     */
    public void setPendingUrl(String url) {
        this.pendingUrl = url;
    }

    /**
     * 启动一个下载任务。
     *
     * @param context 上下文
     * @param url     下载地址
     */
    public void startDownload(Context context, String url) {
        // Clear the pending page first so a prior OMA flow does not trigger the open-page dialog
        // for this download.
        this.pendingUrl = null;
        if (context == null) {
            return;
        }
        this.context = context;
        DownloadManager.Request request = null;
        // Only the URL is known here, so the file name is guessed without headers or a MIME type.
        String fileName = FileUtils.guessFileName(url, null, null);
        String cookie = FileUtils.getCookie(url, "");
        Uri uri = Uri.parse(url);
        this.url = url;
        // DownloadManager.Request throws IllegalArgumentException for URIs that are not http or
        // https; that case only shows the failure toast.
        try {
            request = new DownloadManager.Request(uri);
            // A null MIME type means showDownloadChooser always shows the save-location popup for
            // downloads started here.
            requestStoragePermission(null, context, request, fileName, null, cookie);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            ToastUtil.showShort(context, R.string.download_failed);
        }
    }


    /**
     * The caller supplies a prebuilt request plus the response headers, which drive the file-name
     * guess and the image and OMA branches later.
     */
    public void enqueueDownload(Controller mControl, Context context, DownloadManager.Request request, String url, String contentDisposition, String mimetype, String useragent) {
        this.pendingUrl = null;
        this.context = context;
        String fileName = FileUtils.guessFileName(url, contentDisposition, mimetype);
        String cookie = FileUtils.getCookie(url, useragent);
        this.url = url;
        // The character class strips ASCII and full-width punctuation, but keeps dots, hyphens,
        // underscores and spaces, so "report(v2).pdf" becomes "reportv2.pdf" and its extension
        // survives.
        requestStoragePermission(mControl, context, request, fileName.replaceAll("[`~!@#$%^&*()+=|{}':',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]", ""), mimetype, cookie);
        // OMA download descriptors get the observer so refreshDownloadEntity can mark them
        // complete; permission may be granted asynchronously, so registration can happen before
        // the enqueue.
        if (!TextUtils.isEmpty(mimetype) && mimetype.equals("application/vnd.oma.dd+xml")) {
            registerObserver(context);
        }
    }

    private void prepareAndEnqueue(Context context, DownloadManager.Request request, String fileName, String mimetype, boolean ignoreWifi, String savePath) {
        // Snapshot of the shared url field, so a later start call cannot change the address used
        // by the network dialog callback.
        final String downloadUrl = url;
        // Stops here when storage is not mounted; checkExternalStorage has already posted the
        // explanation dialog.
        if (!checkExternalStorage(context, fileName)) { //检测外部sd的状态
            return;
        }
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Reflective lookup of a device default storage root; a null or empty result means the
        // app's own download directory is used.
        String path = (String) ReflectHelper.invokeStaticMethod("com.mediatek.storage.StorageManagerEx", "getDefaultPath", null, null);
        Uri destUri = TextUtils.isEmpty(savePath) ? TextUtils.isEmpty(path) ? Uri.withAppendedPath(Uri.fromFile(new File(FileUtils.getDownloadDirPath())), fileName) : Uri.withAppendedPath(Uri.fromFile(new File(path + FileUtils.getDownloadDirName())), fileName) : Uri.withAppendedPath(Uri.fromFile(new File(savePath)), fileName);
        // An IllegalStateException here is reported as storage busy, on the main thread, and
        // nothing is enqueued.
        try {
            request.setDestinationUri(destUri);
        } catch (IllegalStateException e) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShort(context, R.string.download_sdcard_busy_dlg_title);
                }
            });
            return;
        }
        // The notification stays visible while running and after completion, and the download is
        // listed in the system Downloads UI.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(fileName);
        request.setVisibleInDownloadsUi(true);
        if (TextUtils.equals(Uri.parse(downloadUrl).getHost(), SharedPreferencesUtils.getString(BrowserSettings.PREF_AUTHOR_HOST, ""))) {// the pair only goes back to the host whose sign-in saved it
            // Basic credentials are base64 of "user:password" with NO_WRAP so no newline ends up
            // in the header; user "u" and password "p" give "Basic dTpw".
            request.addRequestHeader("Authorization", "Basic " + Base64.encodeToString((SharedPreferencesUtils.getString(BrowserSettings.PREF_AUTHOR_USERNAME, "") + ":" + SharedPreferencesUtils.getString(BrowserSettings.PREF_AUTHOR_PASSWORD, "")).getBytes(), Base64.NO_WRAP));
        }
        // Every caller in this class passes false for ignoreWifi, so off WLAN the user must
        // confirm first; cancelling drops the download without enqueueing.
        if (!NetworkUtils.isWifiConnected() && !ignoreWifi) {//不在wlan下
            new Handler(context.getMainLooper()).post(new Runnable() {
                public void run() {
                    final BrowserDialog builder = new BrowserDialog(context);
                    builder.withTitle(R.string.download_network_change_title);
                    builder.withMessage(context.getString(R.string.download_network_change_content));
                    builder.withPositiveButton(R.string.ok);
                    builder.withNegativeButton(R.string.cancel);
                    builder.setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both network types are allowed only after the user agreed to
                            // download over mobile data.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            try {
                                // Image types skip DownloadManager: DownloadFilesTask fetches them
                                // and registers the finished file, so they never get an entry in
                                // entities.
                                if (mimetype != null && mimetype.contains("image")) {//下载一些图片
                                    new DownloadFilesTask(fileName, mimetype, destUri, downloadUrl).execute();
                                    if (BrowserDownloadManager.this.context != null && BrowserDownloadManager.this.context instanceof Activity) {
                                        ((Activity) BrowserDownloadManager.this.context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(BrowserDownloadManager.this.context, BrowserDownloadManager.this.context.getResources().getString(R.string.downloading), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                } else {//统一使用系统方法来下载
                                    // The id returned by enqueue is the key later used by
                                    // findEntityById, the observer and deleteDownload.
                                    long id = downloadManager.enqueue(request);
                                    addDownloadEntity(context, id, destUri.getPath(), mimetype, fileName);
                                }
                            } catch (Exception e) {
                                handleDownloadError(context, e);
                                return;
                            }
                        }
                    });
                    builder.show();
                }
            });
        } else {
            // Same flow as the dialog branch, but runs at once because WLAN is connected.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE);
            try {
                if (mimetype != null && mimetype.contains("image")) {//下载一些图片
                    new DownloadFilesTask(fileName, mimetype, destUri, downloadUrl).execute();
                    if (BrowserDownloadManager.this.context != null && BrowserDownloadManager.this.context instanceof Activity) {
                        ((Activity) BrowserDownloadManager.this.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BrowserDownloadManager.this.context, BrowserDownloadManager.this.context.getResources().getString(R.string.downloading), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {//统一使用系统方法来下载
                    long id = downloadManager.enqueue(request);
                    addDownloadEntity(context, id, destUri.getPath(), mimetype, fileName);
                }
            } catch (Exception e) {
                handleDownloadError(context, e);
                return;
            }

        }

    }

    /**
     * Runs on the DownloadFilesTask background thread; the file is always written to FileUtils'
     * download directory under fileName.
     */
    private void downloadToFile(String fileName, String mimetype, Uri destUri, String address) {

        InputStream is = null;
        OutputStream os = null;
        // Only an HTTP 200 response writes anything; other codes end the method silently, with no
        // file, record or message.
        try {

            //新建URL对象里面写下载得地址
            URL url = new URL(address);
            //使用httpurlconnection打开连接
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            //设置请求超时时间
            httpURLConnection.setConnectTimeout(3000);
            //设置打开连接可获取内容的数据流
            httpURLConnection.setDoInput(true);
            //设置请求方式为GET请求（不设置默认为get）
            httpURLConnection.setRequestMethod("GET");
            //设置用户代理
            httpURLConnection.setRequestProperty("User-Agent", Browser.getInstance().userAgent);
            //设置请求属性
            httpURLConnection.setRequestProperty("Accept-Encoding", "identity,gzip,deflate");
            //获取服务器的响应并判断是否连接成功
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = httpURLConnection.getInputStream();
                // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
                int len = 0;
                byte[] data = new byte[1024];
                Uri dataUri = Uri.withAppendedPath(Uri.fromFile(new File(FileUtils.getDownloadDirPath())), fileName);

                File file = new File(dataUri.getPath());
                // Parent directories and the file are created when missing; an existing file is
                // truncated by FileOutputStream rather than appended.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                os = new FileOutputStream(dataUri.getPath());

                // After the loop the file is registered with addCompletedDownload, using the
                // Content-Length header, which is -1 when the server sends none.
                while ((len = is.read(data)) > 0)   //（len=inputstream.read(data)）>0表示还没读完
                {
                    os.write(data, 0, len);
                }

                //下载完成后保存到DownloadManager表中
                downloadManager.addCompletedDownload(fileName, fileName, true, mimetype, dataUri.getPath(), httpURLConnection.getContentLength(), true);
            }
        } catch (Exception e) {
            // Uses the shared context field, that is, the context of the latest start call.
            handleDownloadError(context, e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 该方法把下载对象添加到助手类中
     */
    final void addDownloadEntity(final Context context, final Long id, final String url, final String mimetype, String fileName) {
        // First system enqueue creates the list; until then getEntities returns null.
        if (entities == null) {
            entities = new CopyOnWriteArrayList<DownloadUrlEntity>();
        }
        DownloadUrlEntity entity = new DownloadUrlEntity();
        entity.setStatus(STATE_QUEUED);
        // Holds the local destination path at this point; updateDownloadStatus later replaces it
        // with the provider's local URI.
        entity.setUrl(url);
        entity.setFilename(fileName);
        // The id is narrowed to int, matching the intValue comparison in findEntityById.
        entity.setRefrence(id.intValue());
        entity.setMimetype(mimetype);

        entities.add(entity);
        // Posted to the main looper because callers may run inside dialog callbacks or other
        // threads.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, context.getResources().getString(R.string.downloading), Toast.LENGTH_LONG).show();
            }
        });
        // Listener learns of the new entity with STATE_QUEUED immediately after it joins the list.
        if (this.listener != null) {
            this.listener.onEntityUpdated(entity, STATE_QUEUED);
        }
    }

    /**
     * 根据下载ID更新下载进度。
     */
    public void updateDownloadStatus(final long id) {
        // Fallback to the application context lets this run before any download was started in
        // this process.
        if (downloadManager == null) {
            downloadManager = (DownloadManager) Browser.getInstance().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        }
        if (downloadManager != null) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null) {
                // The query filters by one id, so at most the first row matters.
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Success plus a pending page shows a dialog; accepting loads that page in the
                    // current tab, but only when the shared context is a BrowserActivity.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        if (!TextUtils.isEmpty(pendingUrl)) {
                            final BrowserDialog dialog = new BrowserDialog(context);
                            dialog.withContent(R.string.open_url_post_oma_download);
                            dialog.withPositiveButton(R.string.ok);
                            dialog.withNegativeButton(R.string.cancel);
                            dialog.setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (context instanceof BrowserActivity) {
                                        Tab currentTab = ((BrowserActivity) context).getController().getCurrentTab();
                                        ((BrowserActivity) context).getController().loadUrl(currentTab, pendingUrl);
                                    }
                                }
                            });
                            dialog.show();
                        }
                    } else if (context != null) {
                        ToastUtil.showShort(context, R.string.download_failed);
                    }
                    // With a listener registered, the method returns here and the entity fields
                    // below are not updated.
                    if (this.listener != null) {
                        cursor.close();
                        return;
                    }
                    // Sizes are read as int from the provider row; the local URI replaces the
                    // entity's path below.
                    String url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    int totalSizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    int downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    int totalSize = cursor.getInt(totalSizeIndex);
                    int downloadedSize = cursor.getInt(downloadedIndex);
                    long time = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP));
                    // A zero timestamp is replaced with the current time.
                    if (time == 0) {
                        time = System.currentTimeMillis();
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("status", STATE_COMPLETED);
                    cv.put("time", String.valueOf(time));
                    cv.put("size", totalSize);
                    cv.put("url", url);

                    // Ends without changes when the provider has no local URI, the id is not
                    // tracked, or the entity has no URL.
                    DownloadUrlEntity entity = findEntityById(id);
                    if (TextUtils.isEmpty(url) || entity == null || entity.getUrl() == null) {
                        cursor.close();
                        return;
                    }


                    entity.setUrl(url);

                    entity.setStatus(STATE_COMPLETED);
                    entity.setTime(String.valueOf(time));
                    entity.setSize(totalSize);
                    entity.setFilesize(FileUtils.formatFileSize(totalSize));
                    entity.setDownsize(downloadedSize);

                    // The open toast appears only while the browser activity is in the foreground;
                    // the decoded file name is its text.
                    if (context instanceof BrowserActivity && ((BrowserActivity) context).isForeground) {
                        showOpenToast((Activity) context, Uri.decode(entity.getFilename()));
                    }
                }
                cursor.close();
            }
        }
    }

    /**
     * Safe to call repeatedly: only the first call creates and registers the observer, and its
     * context stays captured until unregisterObserver.
     */
    public void registerObserver(Context context) {
        if (downloadManager == null) {
            downloadManager = (DownloadManager) Browser.getInstance().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        }
        if (changeObserver == null) {
            changeObserver = new DownloadChangeObserver(null, context);
            // A null Handler means onChange is not posted to any looper and may run off the main
            // thread.
            Browser.getInstance().getContentResolver().registerContentObserver(downloadsUri, true, changeObserver);
        }
    }

    /**
     * Refreshes each given entity in turn; an empty or null list does nothing.
     */
    public void refreshDownloads(Context context, List<DownloadUrlEntity> entities) {
        if (entities != null && entities.size() > 0) {
            for (DownloadUrlEntity entity : entities) {
                refreshDownloadEntity(context, entity);
            }
        } else {
            return;
        }
    }


    private void refreshDownloadEntity(Context context, DownloadUrlEntity entity) {
        // Does not create the manager, so nothing is refreshed until one of the other methods
        // obtained it; completed entities are never re-queried.
        if (downloadManager == null || entity == null || entity.getStatus() == STATE_COMPLETED) {
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(entity.getRefrence());
        Cursor cursor = downloadManager.query(query);
        // A row exists: only a successful OMA descriptor download is marked complete and persisted
        // by its database id.
        if (cursor != null && cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String type = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            Logger.error(entity.getStatus());
            if (status == DownloadManager.STATUS_SUCCESSFUL && entity.getStatus() != STATE_COMPLETED && !TextUtils.isEmpty(type) && type.equals("application/vnd.oma.dd+xml")) {
                cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    ContentValues cv = new ContentValues();
                    cv.put("status", STATE_COMPLETED);
                    entity.setStatus(STATE_COMPLETED);
                    // A RuntimeException from the database update is swallowed; the entity stays
                    // complete in memory.
                    try {
                        DatabaseManager.getInstance().update(DownloadUrlEntity.class, cv, entity.getId());
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
            cursor.close();
        } else {

            if (cursor != null) {
                cursor.close();
            }
            if (this.listener != null && (entity.getStatus() == STATE_QUEUED || entity.getStatus() == STATE_DOWNLOADING || entity.getStatus() == STATE_COMPLETED || entity.getStatus() == STATE_PENDING)) {
                entity.setStatus(STATE_REMOVED);
                this.listener.onEntityUpdated(entity, STATE_NOT_FOUND);
            }
        }
    }

    private Boolean isStatusTransition(int oldState, int newState) {
        return oldState == DownloadManager.STATUS_PAUSED && newState == STATE_PAUSED || oldState == DownloadManager.STATUS_PENDING && newState == STATE_PENDING || oldState == DownloadManager.STATUS_FAILED && newState == STATE_FAILED || oldState == DownloadManager.STATUS_RUNNING && newState == STATE_DOWNLOADING || oldState == DownloadManager.STATUS_SUCCESSFUL && newState == STATE_COMPLETED;
    }

    /**
     * Removes the observer through the given context's resolver; the listener is cleared only when
     * a DownloadActivity unregisters.
     */
    public void unregisterObserver(Context context) {
        if (context != null && changeObserver != null) {
            context.getContentResolver().unregisterContentObserver(changeObserver);
            changeObserver = null;
        }
        if (context instanceof DownloadActivity) {
            listener = null;
        }
    }

    /**
     * Returns the live list itself, or null before the first system enqueue.
     */
    public List<DownloadUrlEntity> getEntities() {
        return this.entities;
    }

    /**
     * 按ID在已保存的下载任务列表中查找。
     */
    private DownloadUrlEntity findEntityById(Long id) {
        if (entities == null || entities.size() <= 0) {
            getEntities();
        }
        if (entities != null && entities.size() > 0) {
            for (DownloadUrlEntity entity : entities) {
                if (entity.getRefrence() == id.intValue()) {
                    return entity;
                }
            }
        }
        return null;
    }

    private List<DownloadUrlEntity> getEntitiesByUrl(String url) {
        if (entities == null || entities.size() <= 0) {
            getEntities();
        }
        List<DownloadUrlEntity> subEntities = new ArrayList<DownloadUrlEntity>();
        if (entities != null && entities.size() > 0) {
            for (DownloadUrlEntity entity : entities) {
                if (entity.getUrl().equals(url)) {
                    subEntities.add(entity);
                }
            }
        }
        return subEntities;
    }

    /**
     * An unfiltered query returns every download row; titles match after trimming both sides.
     */
    final List<DownloadUrlEntity> queryDownloadsByTitle(String title) {
        List<DownloadUrlEntity> entities = new ArrayList<DownloadUrlEntity>();
        DownloadManager.Query query = new DownloadManager.Query();
        if (downloadManager == null) {
            downloadManager = (DownloadManager) Browser.getInstance().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        }
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // A null title makes trim throw; the catch below then returns the matches
                    // collected so far.
                    String filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)).trim();
                    if (filename.equals(title.trim())) {
                        DownloadUrlEntity entity = new DownloadUrlEntity();
                        int id = (int) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                        entity.setRefrence(id);
                        entity.setFilename(title);
                        entity.setUrl(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                        // Stores the raw DownloadManager status value, not one of this class's
                        // STATE_ codes.
                        entity.setStatus(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
                        entities.add(entity);
                    } else {
                        continue;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entities;
    }


    /**
     * The lock covers only starting the thread; list removal, provider removal and file deletion
     * run on a low-priority background thread.
     */
    public synchronized void deleteDownload(final DownloadUrlEntity entity) {
        if (entity != null) {
            if (downloadManager == null) {
                downloadManager = (DownloadManager) Browser.getInstance().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (entities != null && entities.size() > 0) {
                            entities.remove(entity);
                        }
                        downloadManager.remove(entity.getRefrence());
                        // States above STATE_QUEUED also delete the file at the entity's URL,
                        // which after completion holds the local URI.
                        if (entity.getStatus() > STATE_QUEUED) {
                            FileUtils.deleteFile(entity.getUrl());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    /**
     * 加载APK下载任务的应用程序图标和名称。
     */
    public void loadApkInfo(String apkFilePath, Context context, DownloadUrlEntity entity) {
        // Parses the archive file; a null result leaves the entity untouched.
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
        String appTitle = null;
        if (pkgInfo != null) {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            // Both source paths must point at the archive so label and icon resources load from
            // the APK file.
            appInfo.sourceDir = apkFilePath;
            appInfo.publicSourceDir = apkFilePath;
            appTitle = pm.getApplicationLabel(appInfo).toString();
            Drawable appIcon = pm.getApplicationIcon(appInfo);
            Drawable loadedIcon = appInfo.loadIcon(pm);
            // The icon from getApplicationIcon is preferred; loadIcon is the fallback, and a
            // non-empty label replaces the file name.
            if (appIcon != null) {
                entity.setIcon(appIcon);
            } else if (loadedIcon != null) {
                entity.setIcon(loadedIcon);
            }
            if (!TextUtils.isEmpty(appTitle)) {
                entity.setFilename(appTitle);
            }
        }
    }


    public void setDownloadListener(DownloadListener l) {
        listener = l;
    }

    /**
     * 数据刷新监听
     */
    class DownloadChangeObserver extends ContentObserver {

        private Context context;

        /**
         * The context is kept for refreshDownloadEntity; the handler decides where onChange is
         * delivered.
         */
        public DownloadChangeObserver(Handler handler, Context c) {
            super(handler);
            context = c;
        }

        /**
         * For a URI path "/my_downloads/42", slash points before "42", so id 42 is looked up; the
         * bare "/my_downloads" path has slash 0 and is ignored.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            String path = uri.getPath();
            int slash = path.lastIndexOf("/");
            if (slash == 0) {
                return;
            }
            // The last path segment must be numeric for parseLong; an untracked id yields a null
            // entity, which refreshDownloadEntity ignores.
            String id = path.substring(slash + 1);
            DownloadUrlEntity entity = findEntityById(Long.parseLong(id));
            synchronized (this){
                refreshDownloadEntity(context, entity);
            }
        }
    }

    /**
     * Its static field is created only when getInstance first touches this class.
     */
    public static class InstanceHolder {
        static final BrowserDownloadManager instance = new BrowserDownloadManager();
    }

    /**
     * Codes sent in this class are STATE_QUEUED from addDownloadEntity and STATE_NOT_FOUND from
     * refreshDownloadEntity.
     */
    public interface DownloadListener {
        public void onEntityUpdated(DownloadUrlEntity entity, int code);
    }


    /**
     * Shows a settings dialog only when the system downloads provider package is disabled in any
     * of three ways; other errors are only printed.
     */
    private void handleDownloadError(final Context context, Exception e) {
        PackageManager packageManager = context.getPackageManager();
        int state = packageManager.getApplicationEnabledSetting("com.android.providers.downloads");
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // An existing dialog is reshown if hidden, keeping the context it was first
                    // built with.
                    if (dialog != null) {
                        if (!dialog.isShowing()) {
                            DialogUtils.showDialog(context, dialog);
                        }
                    } else {
                        dialog = new BrowserDialog(context) {
                            @Override
                            public void onPositiveClick() {
                                super.onPositiveClick();
                                try {
                                    // Opens the provider's app details screen, and falls back to
                                    // the application list when that activity cannot be started.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:com.android.providers.downloads"));
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    context.startActivity(intent);
                                }
                            }

                            @Override
                            public void onNegativeClick() {
                                super.onNegativeClick();
                            }
                        };
                        dialog.withContent(R.string.downloadmanager_disabled);
                        dialog.withPositiveButton(R.string.ok);
                        dialog.withNegativeButton(R.string.cancel);
                        DialogUtils.showDialog(context, dialog);
                    }

                }
            });

        } else {
            e.printStackTrace();
        }
    }

    //6.0以上的运行时权限申请操作
    private void requestStoragePermission(Controller mControl, final Context context, final DownloadManager.Request request, final String fileName, final String mimetype, final String cookie) {
        // Below API 23, storage permission is granted at install, so the chooser runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showDownloadChooser(context, request, fileName, cookie, mimetype, false);
        } else {
            // Casts the context to Activity, so on API 23 and later callers must pass an Activity;
            // the request uses code 101.
            PermissionUtil.PermissionRequestObject object = PermissionUtil.with((Activity) context)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onAllGranted(new PermissionUtil.Func() {
                        @Override
                        protected void call() {
                            showDownloadChooser(context, request, fileName, cookie, mimetype, false);
                        }
                    })
                    .onAnyDenied(new PermissionUtil.Func() {
                        @Override
                        protected void call() {
                            ToastUtil.showShort(context, R.string.request_storage_permission_deny_tip);
                        }
                    })
                    .ask(101);
            // The request object is handed to the controller, or to BrowserPreferencesPage when no
            // controller is given; other contexts keep it nowhere in this class.
            if (mControl != null) {
                mControl.setPermissionRequest(object);
            } else {
                if (context instanceof BrowserPreferencesPage) {
                    ((BrowserPreferencesPage) context).setPermissionRequest(object);
                }
            }

        }
    }




    /**
     * Only MEDIA_MOUNTED passes; the dialog is posted to the main looper while false returns at
     * once.
     */
    public boolean checkExternalStorage(Context context, String fileName) {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            int title;
            String msg;

            // Check to see if the SDCard is busy
            if (state.equals(Environment.MEDIA_SHARED)) {
                msg = context.getString(R.string.download_sdcard_busy_dlg_msg);
                title = R.string.download_sdcard_busy_dlg_title;
            } else {
                msg = context.getString(R.string.download_no_sdcard_dlg_msg, fileName);
                title = R.string.download_no_sdcard_dlg_title;
            }
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BrowserDialog dialog = new BrowserDialog(context);
                    dialog.withTitle(title).withMessage(msg).withPositiveButton(R.string.ok).show();
                }
            });
            return false;
        }
        return true;
    }


    /**
     * 根据下载暂停原因记录日志或提示。
     */
    private void handleStatusCode(Context context, int code) {
        Logger.error(code);
        switch (code) {
            case DownloadManager.PAUSED_WAITING_TO_RETRY:
                Logger.warn("PAUSED_WAITING_TO_RETRY");
                break;
            case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                if (!NetworkUtils.isWifiConnected()) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null)
                                ToastUtil.showShort(context, R.string.cancel);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Nothing happens for a null context or a finishing activity, since no dialog or popup could
     * be shown.
     */
    private void showDownloadChooser(final Context context, final DownloadManager.Request request, final String fileName, final String cookie, final String mimetype, boolean ignoreSD) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        // OMA and image types skip the popup and use the configured download path.
        if (!TextUtils.isEmpty(mimetype) && (mimetype.contains("application/vnd.oma") || mimetype.contains("image")))//如果已知是这两个不显示选择框
        {
            startDownloadIfAvailable(context, request, fileName, mimetype, ignoreSD, BrowserSettings.getInstance().getDownloadPath());
        } else {
            final DownLoadPopuWindow popuWindow = new DownLoadPopuWindow(context, fileName, cookie);
            popuWindow.setBtnSelectListener(new DownLoadPopuWindow.BtnSelectListener() {
                @Override
                public void onSelect(String filePath) {
                    // An empty choice from the popup falls back to the configured download path.
                    String path;
                    if (TextUtils.isEmpty(filePath)) {
                        path = BrowserSettings.getInstance().getDownloadPath();
                    } else {
                        path = filePath;
                    }
                    startDownloadIfAvailable(context, request, fileName, mimetype, ignoreSD, path);
                }
            });
            popuWindow.show();
        }
    }


    /**
     * Needs an activity with a focused view; otherwise no toast is shown.
     */
    private void showOpenToast(final Activity activity, final String fileName) {
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        //Launch download super toast
        if (toast == null || toastActivity != activity) {// a relaunched browser gets its own
            toast = SuperActivityToast.create(activity, new Style(), 2);
            toastActivity = activity;
        }
        // Each call resets the button text and listener; the button opens the system Downloads UI,
        // and a failure to start it is only logged.
        toast.setButtonText(activity.getString(R.string.open)).setOnButtonClickListener("download", null, new SuperActivityToast.OnButtonClickListener() {
            @Override
            public void onClick(View view, Parcelable token) {

                try {
                    Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Logger.warn("Downloads app not found");
                }
            }
        }).setTextColor(Color.WHITE).setTouchToDismiss(true).setText(fileName).setDuration(4500).setFrame(3).setColor(activity.getResources().getColor(R.color.download_toast_bg)).setAnimations(4).show();
    }

    /**
     * Images are checked in the default download directory, where downloadToFile writes them;
     * other types are checked in the chosen path.
     */
    private void startDownloadIfAvailable(final Context context, final DownloadManager.Request request, final String fileName, final String mimetype, final boolean ignoreSD, final String path) {
        Uri uri;
        if (mimetype != null && mimetype.contains("image")) {
            uri = Uri.withAppendedPath(Uri.fromFile(new File(FileUtils.getDownloadDirPath())), fileName);
        } else {
            uri = Uri.withAppendedPath(Uri.fromFile(new File(path)), fileName);
        }
        // An existing file triggers a confirm dialog; accepting starts renaming at index 1, and
        // cancelling drops the download.
        if (FileUtils.fileExists(uri.getPath())) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                public void run() {
                    final BrowserDialog builder = new BrowserDialog(context);
                    builder.withTitle(R.string.title_alert_dialog);
                    String info = fileName + context.getResources().getString(R.string.file_is_exit);
                    builder.withMessage(info);
                    builder.withPositiveButton(R.string.download_string);
                    builder.withNegativeButton(R.string.cancel);

                    builder.setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            enqueueWithIndexedName(fileName, 1, context, request, mimetype, ignoreSD, path);
                        }
                    });
                    builder.show();
                }
            });

        } else {
            prepareAndEnqueue(context, request, fileName, mimetype, ignoreSD, path);
        }
    }

    private String toFullWidth(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; ++i) {
            if (c[i] == ' ') {
                c[i] = (char) 12288;
            } else if (c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /**
     * Inserts "(index)" before the last dot: "a.tar.gz" with index 1 becomes "a.tar(1).gz", and
     * "README" becomes "README(1)".
     */
    private void enqueueWithIndexedName(String fileName, int index, Context context, DownloadManager.Request request, String mimetype, boolean ignoreSD, String path) {
        Uri uri;
        String name = fileName;
        int suffixIndex = fileName.lastIndexOf(".");
        if (suffixIndex >= 0) {
            StringBuilder sb = new StringBuilder(fileName);
            sb.insert(suffixIndex, "(" + index + ")");
            name = sb.toString();
        } else {
            name = fileName + "(" + index + ")";
        }
        String dir;
        // Images and an empty path are checked against the configured download path; otherwise the
        // given path is used.
        if (mimetype != null && mimetype.contains("image") || TextUtils.isEmpty(path)) {
            dir = BrowserSettings.getInstance().getDownloadPath();
            uri = Uri.withAppendedPath(Uri.fromFile(new File(dir)), name);
        } else {
            dir = path;
            uri = Uri.withAppendedPath(Uri.fromFile(new File(dir)), name);
        }
        // Recurses with index plus one, always from the original name, so suffixes never stack:
        // "a(1).pdf" taken leads to "a(2).pdf".
        if (FileUtils.fileExists(uri.getPath())) {
            enqueueWithIndexedName(fileName, ++index, context, request, mimetype, ignoreSD, path);
        } else if (!TextUtils.isEmpty(path)) {
            prepareAndEnqueue(context, request, name, mimetype, ignoreSD, path);
        } else {
            prepareAndEnqueue(context, request, name, mimetype, ignoreSD, "");
        }
    }

    /**
     * Runs downloadToFile off the main thread, then shows the open toast on the main thread.
     */
    class DownloadFilesTask extends AsyncTask<Integer, Integer, String> {

        private String fileName;
        private String mimetype;
        private Uri destUri;
        private String address;


        public DownloadFilesTask(String fileName, String mimetype, Uri destUri, String address) {
            this.fileName = fileName;
            this.mimetype = mimetype;
            this.destUri = destUri;
            this.address = address;
        }

        /**
         * Always returns null, so onPostExecute cannot tell success from failure.
         */
        protected String doInBackground(Integer... params) {
            downloadToFile(fileName, mimetype, destUri, address);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            onFilesDownloaded(s);
        }


        /**
         * Expects the shared context field to be a BrowserActivity and shows the toast only while
         * it is in the foreground.
         */
        protected void onFilesDownloaded(String output) {
            super.onPostExecute(output);
            if (((BrowserActivity) context).isForeground) {
                showOpenToast((Activity) context, fileName);
            }
        }
    }

    // 目前没有需要处理的状态码
    private void ignoreStatus(int code) {
    }
}
