/*
 * Holds a response whose data object carries seven named limits, each a key plus an integer value,
 * on top of what BaseSocketBean provides.
 */
package com.pritevex.tpzh.bean;

public class ConfigBean extends BaseSocketBean{
    /**
     * Null until set or filled by a deserializer, so callers must check it before reading limits.
     */
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * All seven fields have the same key/value shape, so one nested type serves them all, whatever
     * its name says.
     */
    public static class Data{
        /**
         * When Gson fills this object, it matches JSON keys to these field names exactly, so
         * renaming a field stops it from being filled.
         */
        Upload_limit_guest free_exchange_limit;
        Upload_limit_guest free_exchange_limit_guest;
        Upload_limit_guest other_free_limit;
        Upload_limit_guest other_free_page;
        Upload_limit_guest upload_limit_free;
        Upload_limit_guest upload_limit_guest;
        Upload_limit_guest upload_limit_vip;

        public Upload_limit_guest getOther_free_limit() {
            return other_free_limit;
        }

        public void setOther_free_limit(Upload_limit_guest other_free_limit) {
            this.other_free_limit = other_free_limit;
        }

        public Upload_limit_guest getOther_free_page() {
            return other_free_page;
        }

        public void setOther_free_page(Upload_limit_guest other_free_page) {
            this.other_free_page = other_free_page;
        }

        public Upload_limit_guest getUpload_limit_guest() {
            return upload_limit_guest;
        }

        public void setUpload_limit_guest(Upload_limit_guest upload_limit_guest) {
            this.upload_limit_guest = upload_limit_guest;
        }

        public Upload_limit_guest getUpload_limit_free() {
            return upload_limit_free;
        }

        public void setUpload_limit_free(Upload_limit_guest upload_limit_free) {
            this.upload_limit_free = upload_limit_free;
        }

        public Upload_limit_guest getUpload_limit_vip() {
            return upload_limit_vip;
        }

        public void setUpload_limit_vip(Upload_limit_guest upload_limit_vip) {
            this.upload_limit_vip = upload_limit_vip;
        }

        public Upload_limit_guest getFree_exchange_limit() {
            return free_exchange_limit;
        }

        public void setFree_exchange_limit(Upload_limit_guest free_exchange_limit) {
            this.free_exchange_limit = free_exchange_limit;
        }

        public Upload_limit_guest getFree_exchange_limit_guest() {
            return free_exchange_limit_guest;
        }

        public void setFree_exchange_limit_guest(Upload_limit_guest free_exchange_limit_guest) {
            this.free_exchange_limit_guest = free_exchange_limit_guest;
        }

        /**
         * value is a primitive int, so a missing value reads as 0 rather than null, and under Gson
         * a fractional or out-of-range JSON number fails to parse.
         */
        public static class Upload_limit_guest{
            /**
             * Taken from the payload as-is; null when the key is absent.
             */
            String key;
            int value;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }
    }
}
