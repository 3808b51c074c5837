/*
 * Mutable holder that pairs a title with a checked flag; the flag starts false and changes only
 * through setCheck.
 */
package com.pritevex.tpzh.bean;

/**
 * A selectable title.
 */
public class TitleSelectBean {
    String title;
    boolean isCheck;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
