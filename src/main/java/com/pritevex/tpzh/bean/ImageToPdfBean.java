/*
 * Mutable holder for one image location string, read and written only through its accessors.
 */
package com.pritevex.tpzh.bean;

/**
 * An image shown in a list, by URL or path.
 */
public class ImageToPdfBean {
    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
