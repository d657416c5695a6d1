/*
 * Carries one download between the database, BrowserDownloadManager and the download list. All
 * fields are plain mutable values; icon can be set but has no getter.
 */
package com.zalvilor.android.browser.bean;

import android.graphics.drawable.Drawable;

/**
 * A download, a row of table download. refrence is the system DownloadManager id; the icon is not
 * stored.
 */
public class DownloadUrlEntity {

    /**
     * DownloadActivity deletes a database row only when this id is above 0; an id that was never
     * set stays 0.
     */
    private long id;
    /**
     * The key DownloadActivity uses to match saved rows with the current session's entities.
     */
    private int refrence;
    private String url;
    private String filename;
    private String mimetype;
    /**
     * DownloadActivity uses this as an index into its download_status names; a negative or
     * too-large value shows no status text.
     */
    private int status;
    /**
     * Kept as a string and passed to SimpleDateFormatUtil.formatTimestamp only when non-empty.
     */
    private String time;
    /**
     * When this is 0 or less, the download list shows the length of the file on disk instead.
     */
    private int size;
    private String filesize;
    private int downsize;
    private Drawable icon;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getRefrence() {
        return refrence;
    }

    public void setRefrence(int refrence) {
        this.refrence = refrence;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public int getDownsize() {
        return downsize;
    }

    public void setDownsize(int downsize) {
        this.downsize = downsize;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
