/*
 * Plain holder that pairs a title string with an int icon value; both are set by the caller
 * through the setters.
 */
package com.pritevex.tpzh.bean;

/**
 * A title with an icon; url is a drawable resource id.
 */
public class ImageTextBean {
    String title;
    int url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUrl() {
        return url;
    }

    public void setUrl(int url) {
        this.url = url;
    }
}
