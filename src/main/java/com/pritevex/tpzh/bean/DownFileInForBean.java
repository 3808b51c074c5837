/*
 * Holds one record under data. Only getFileurl substitutes an empty string for null, so callers
 * can test that one with isEmpty, while the other getters can return null.
 */
package com.pritevex.tpzh.bean;

/**
 * Answer of document/info and document/rename: the converted file's record. An empty fileurl means
 * the result is a zip at downloadurl.
 */
public class DownFileInForBean extends BaseSocketBean {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        String id;
        String createtime;
        String file_key;
        String fileurl;
        /**
         * Read when fileurl is empty; unlike fileurl, it has no null guard.
         */
        String downloadurl;
        String new_file_name;

        public String getId() {
            return id;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getFile_key() {
            return file_key;
        }

        /**
         * Never null: a missing URL reads as "".
         */
        public String getFileurl() {
            return fileurl == null ? "" : fileurl;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public String getNew_file_name() {
            return new_file_name;
        }
    }
}
