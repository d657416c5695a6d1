/*
 * A plain mutable record for one recommended site. toString shows sid, url, displayName and weight
 * but leaves out id, imageUrl and language, giving output like "RecommendUrlEntity{sid=2, url=...,
 * displayName=..., weight=5}".
 */
package com.zalvilor.android.browser.bean;

/**
 * A recommended site, a row of table recommend_url.
 */
public class RecommendUrlEntity {

    /**
     * id and sid are separate values; toString identifies the entity by sid alone.
     */
    private long id;
    private long sid;
    private String url;
    private String imageUrl;
    private String language;
    private String displayName;
    private int weight;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // Null fields print as "null" through string concatenation.
        return "RecommendUrlEntity{sid=" + sid + ", url=" + url + ", displayName=" + displayName
                + ", weight=" + weight + "}";
    }
}
