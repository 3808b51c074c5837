/*
 * Read-only holder of the banner list: data and each entry's url and image have getters but no
 * setters, so code here only reads them.
 */
package com.pritevex.tpzh.bean;

import java.util.List;

/**
 * Banner answer. Data.url is "1" (open the VIP page), "2" (open the import page) or a web URL.
 */
public class BannerBean extends BaseSocketBean {
    List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        String url;
        String image;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}
