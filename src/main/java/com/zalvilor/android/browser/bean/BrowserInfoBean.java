/*
 * Holds one history or bookmark row (id, title, url, touch icon bytes) for the history pages;
 * fields start as null or 0 until set.
 */
package com.zalvilor.android.browser.bean;

/**
 * A history or bookmark row as shown by the history pages.
 */
public class BrowserInfoBean {

    private int id;
    private String title;
    private String url;
    /**
     * getTouchIcon returns the same array the setter was given, not a copy.
     */
    private byte[] touchIcon;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getTouchIcon() {
        return touchIcon;
    }

    public void setTouchIcon(byte[] touchIcon) {
        this.touchIcon = touchIcon;
    }
}
