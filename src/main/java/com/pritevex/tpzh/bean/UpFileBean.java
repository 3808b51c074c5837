/*
 * Read-only model; data stays null unless the answer sets it, so check it before asking for the
 * url.
 */
package com.pritevex.tpzh.bean;

/**
 * Upload answer: data.url is where the server keeps the uploaded file.
 */
public class UpFileBean extends BaseSocketBean {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        String url;

        public String getUrl() {
            return url;
        }
    }
}
