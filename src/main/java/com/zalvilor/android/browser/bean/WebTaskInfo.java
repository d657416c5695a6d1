/*
 * A mutable record of one page saved for offline reading. clone returns a field-by-field copy, so
 * a caller can change the copy without touching the original.
 */
package com.zalvilor.android.browser.bean;

/**
 * A page saved for offline reading, a row of table web_task.
 */
public class WebTaskInfo implements Cloneable {

    private int id;
    private String url;
    private String title;
    private String localFile;
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public WebTaskInfo clone() {
        try {
            // Object.clone copies every field. The strings are shared, and since String is
            // immutable, changing a copy only replaces its own references.
            return (WebTaskInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable, so it becomes an
            // AssertionError instead of a checked exception callers must handle.
            throw new AssertionError(e);
        }
    }
}
