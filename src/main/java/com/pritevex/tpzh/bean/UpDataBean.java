/*
 * Read-only model of the newest release. version_code is the only numeric field, so an update
 * check compares it as an int.
 */
package com.pritevex.tpzh.bean;

/**
 * Answer of the version check: the newest APK, its MD5, download URL and HTML release notes.
 */
public class UpDataBean extends BaseSocketBean {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Stays 0 if the answer never sets it, and 0 is below any installed version code, so no
         * update is then found.
         */
        int version_code;
        String version_name;
        String md5;
        String downloadurl;
        String content;

        public int getVersion_code() {
            return version_code;
        }

        public String getVersion_name() {
            return version_name;
        }

        public String getMd5() {
            return md5;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public String getContent() {
            return content;
        }
    }
}
