/*
 * Shows a dialog with the file name and an editable save directory, prefilled with
 * BrowserSettings' download path. On OK, the trimmed directory text goes to the BtnSelectListener;
 * Cancel only closes the dialog. The listener is read when OK is pressed, so it can be set any
 * time before that.
 */
package com.zalvilor.android.browser.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.R;

/**
 * 下载选择框：显示文件名和保存目录，确定后把目录交给 BtnSelectListener（空目录表示默认目录）。
 */
public class DownLoadPopuWindow {
    private final Context context;
    private final String fileName;
    private BtnSelectListener listener;

    public interface BtnSelectListener {
        void onSelect(String filePath);
    }

    public DownLoadPopuWindow(Context context, String fileName, String cookie) {
        this.context = context;
        this.fileName = fileName;
    }

    public void setBtnSelectListener(BtnSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Inflated without a parent, since the AlertDialog supplies the container through setView.
        View view = LayoutInflater.from(context).inflate(R.layout.download_popu_window, null);
        ((TextView) view.findViewById(R.id.download_popu_name)).setText(fileName);
        final EditText pathView = (EditText) view.findViewById(R.id.download_popu_path);
        pathView.setText(BrowserSettings.getInstance().getDownloadPath());
        new AlertDialog.Builder(context)
                .setTitle(R.string.download_popu_title)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener, OK only closes the dialog.
                        if (listener != null) {
                            // Read at click time, so any edit made in the dialog is what gets
                            // passed.
                            listener.onSelect(pathView.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
