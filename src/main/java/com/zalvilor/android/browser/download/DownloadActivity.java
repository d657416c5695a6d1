/*
 * Lists downloads by merging the current session's entities from BrowserDownloadManager with the
 * rows saved in the database, matched by refrence. onCreate registers the activity as observer and
 * download listener, loads the list, then hands the manager a copy of it to refresh. Each entity
 * update posts a full reload to the main thread. A tap opens a completed file through a
 * FileProvider URI, and a row's delete button removes the download from the manager, the database
 * and the list.
 */
package com.zalvilor.android.browser.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilor.android.browser.DatabaseManager;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.bean.DownloadUrlEntity;
import com.zalvilor.android.browser.util.FileUtils;
import com.zalvilor.android.browser.util.SimpleDateFormatUtil;
import com.zalvilor.android.browser.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载列表：本次的下载任务和数据库里保存的下载，点击已完成的打开，删除按钮删除。
 */
public class DownloadActivity extends Activity implements BrowserDownloadManager.DownloadListener {
    /**
     * Shared by the adapter and the click handlers; list view positions index straight into it.
     */
    private final List<DownloadUrlEntity> downloads = new ArrayList<DownloadUrlEntity>();
    private DownloadAdapter adapter;
    private String[] statusNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // Indexed by entity status code; getView checks the bounds before reading.
        statusNames = getResources().getStringArray(R.array.download_status);
        ListView listView = (ListView) findViewById(R.id.download_list);
        // Shown in place of the list whenever the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.download_empty));
        adapter = new DownloadAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDownload(downloads.get(position));
            }
        });

        BrowserDownloadManager manager = BrowserDownloadManager.getInstance();
        manager.registerObserver(this);
        manager.setDownloadListener(this);
        loadDownloads();
        // The manager receives a copy, so its work cannot change the list the adapter reads.
        manager.refreshDownloads(this, new ArrayList<DownloadUrlEntity>(downloads));
    }

    @Override
    protected void onDestroy() {
        // Ends observer callbacks to this instance.
        BrowserDownloadManager.getInstance().unregisterObserver(this);
        super.onDestroy();
    }

    @Override
    public void onEntityUpdated(DownloadUrlEntity entity, int code) {
        // The list and adapter may only change on the main thread, so the reload is posted to the
        // main looper whichever thread the update arrives on.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadDownloads();
            }
        });
    }

    private void loadDownloads() {
        // Rebuilt from scratch: session entities first, then each saved row whose refrence no
        // session entity has. For example, a session holding refrence 7 plus saved rows 7 and 9
        // gives the session entity 7, then saved row 9.
        downloads.clear();
        List<DownloadUrlEntity> session = BrowserDownloadManager.getInstance().getEntities();
        if (session != null) {
            downloads.addAll(session);
        }
        for (DownloadUrlEntity saved : DatabaseManager.getInstance().getDownloads()) {
            boolean listed = false;
            for (DownloadUrlEntity entity : downloads) {
                // |= keeps scanning after a match; listed ends true if any entity shares the
                // refrence.
                listed |= entity.getRefrence() == saved.getRefrence();
            }
            if (!listed) {
                downloads.add(saved);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void openDownload(DownloadUrlEntity entity) {
        // Only completed downloads open; taps on other rows do nothing.
        if (entity.getStatus() != BrowserDownloadManager.STATE_COMPLETED) {
            return;
        }
        File file = localFile(entity);
        String mimetype = entity.getMimetype();
        if (TextUtils.isEmpty(mimetype)) {
            String name = file.getName();
            // With no stored type, the type is guessed from the text after the last dot,
            // lower-cased, so "Report.PDF" gives "pdf". With no dot the whole name is used, and an
            // unknown extension yields null.
            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths; the catch shows the same toast as when no app can open the file.
            intent.setDataAndType(FileProvider.getUriForFile(this, "com.tbrowser.fileProvider", file), mimetype);
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            ToastUtil.showShort(this, R.string.download_open_failed);
        }
    }

    private void deleteDownload(DownloadUrlEntity entity) {
        // The manager is told first. Only a positive id is then passed to the database delete.
        BrowserDownloadManager.getInstance().deleteDownload(entity);
        if (entity.getId() > 0) {
            DatabaseManager.getInstance().deleteDownload(entity.getId());
        }
        // DownloadUrlEntity does not override equals, so this removes the exact instance taken
        // from the list.
        downloads.remove(entity);
        adapter.notifyDataSetChanged();
    }

    private static File localFile(DownloadUrlEntity entity) {
        String url = entity.getUrl() == null ? "" : entity.getUrl();
        return new File(url.startsWith("file:") ? Uri.parse(url).getPath() : url);
    }

    private class DownloadAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return downloads.size();
        }

        @Override
        public Object getItem(int position) {
            return downloads.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.download_item, parent, false);
            final DownloadUrlEntity entity = downloads.get(position);
            int size = entity.getSize();
            // A size of 0 or less falls back to the file on disk; File.length returns 0 for a
            // missing file.
            if (size <= 0) {
                size = (int) localFile(entity).length();
            }
            int status = entity.getStatus();
            ((TextView) view.findViewById(R.id.download_item_name)).setText(entity.getFilename());
            ((TextView) view.findViewById(R.id.download_item_size)).setText(FileUtils.formatFileSize(size));
            ((TextView) view.findViewById(R.id.download_item_time)).setText(TextUtils.isEmpty(entity.getTime())
                    ? "" : SimpleDateFormatUtil.formatTimestamp(entity.getTime()));
            ((TextView) view.findViewById(R.id.download_item_status)).setText(status >= 0 && status < statusNames.length
                    ? statusNames[status] : "");
            // The listener is set on every bind, so a recycled row deletes the entity it now
            // shows, not the one it was built for.
            view.findViewById(R.id.download_item_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDownload(entity);
                }
            });
            return view;
        }
    }
}
