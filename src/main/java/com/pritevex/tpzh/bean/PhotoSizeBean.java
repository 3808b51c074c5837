/*
 * Mutable holder for one photo size entry; all three values stay strings, so callers parse them
 * before using them as numbers.
 */
package com.pritevex.tpzh.bean;

/**
 * An ID photo size: name, size in mm and size in pixels.
 */
public class PhotoSizeBean {
    String name;
    String size;
    String px;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPx() {
        return px;
    }

    public void setPx(String px) {
        this.px = px;
    }
}
