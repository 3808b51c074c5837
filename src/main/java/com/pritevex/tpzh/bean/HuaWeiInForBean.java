/*
 * Getters only, with no setters, so code here only reads both fields.
 */
package com.pritevex.tpzh.bean;

/**
 * The profile part of the Huawei ID token info: display name and avatar URL.
 */
public class HuaWeiInForBean {
    String display_name;
    String picture;

    public String getDisplay_name() {
        return display_name;
    }

    public String getPicture() {
        return picture;
    }
}
