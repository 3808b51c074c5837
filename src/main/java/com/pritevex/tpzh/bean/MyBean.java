/*
 * Read-only profile model in three levels: Data holds the account fields and one Vip, and Vip
 * holds the PackageAuth limits. Getters return the raw strings with no parsing or defaults, so any
 * value missing from the answer comes back null.
 */
package com.pritevex.tpzh.bean;

/**
 * Answer of wxapp/my: the user profile. Every value is a String as the server sends it; callers
 * parse the numeric ones (exptime is epoch seconds, package_auth values are numbers).
 */
public class MyBean extends BaseSocketBean {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        String isvip;
        String vip_type;
        String vip_times;
        String free_times;
        String nickname;
        String avatar;
        String mobile;
        String user_id;
        String have_singleday_package;
        /**
         * Null unless the answer carries a vip object, so check it before reading exptime or
         * package_auth.
         */
        Vip vip;

        public String getIsvip() {
            return isvip;
        }

        public String getVip_type() {
            return vip_type;
        }

        public String getVip_times() {
            return vip_times;
        }

        public String getFree_times() {
            return free_times;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getMobile() {
            return mobile;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getHave_singleday_package() {
            return have_singleday_package;
        }

        public Vip getVip() {
            return vip;
        }
    }

    public static class Vip {
        String name;
        /**
         * Epoch seconds as text; parse it and multiply by 1000 before comparing it with
         * System.currentTimeMillis(), which counts milliseconds.
         */
        String exptime;
        PackageAuth package_auth;

        public String getName() {
            return name;
        }

        public String getExptime() {
            return exptime;
        }

        public PackageAuth getPackage_auth() {
            return package_auth;
        }
    }

    /**
     * Limits of the VIP package: file_maxsize in MB, file_limit_num conversions a day (0 = no
     * limit), and 0/1 switches for watermark, merging and batch processing.
     */
    public static class PackageAuth {
        /**
         * A text number of megabytes; parse it and convert the file size to the same unit before
         * comparing.
         */
        String file_maxsize;
        /**
         * "0" means no limit, so a check of today's count against this value must treat zero
         * separately, or every conversion would be refused.
         */
        String file_limit_num;
        String have_watermark;
        String table_merge;
        String batch_process;

        public String getFile_maxsize() {
            return file_maxsize;
        }

        public String getFile_limit_num() {
            return file_limit_num;
        }

        public String getHave_watermark() {
            return have_watermark;
        }

        public String getTable_merge() {
            return table_merge;
        }

        public String getBatch_process() {
            return batch_process;
        }
    }
}
