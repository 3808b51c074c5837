/*
 * Mutable holder for one tool entry; the caller sets all three values through the setters, and
 * none of them is checked.
 */
package com.pritevex.tpzh.bean;

import android.graphics.drawable.Drawable;

/**
 * A tool entry: display name, handle type key and icon.
 */
public class MenuInforBean {
    String name;
    String type;
    /**
     * Holds a loaded Drawable object, not a resource id, so each entry keeps a reference to its
     * image.
     */
    Drawable drawable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
