/*
 * Adds nothing to BaseSocketBean's code and msg beyond its nested types; Data declares no fields,
 * so the record type is reached as FilesListBean.Data.mData.
 */
package com.pritevex.tpzh.bean;

/**
 * Answer of the document list. Data.mData is one document record; the app also keeps its local
 * records as a JSON list of mData (preference "saveLocalData").
 */
public class FilesListBean extends BaseSocketBean {

    /**
     * Declares no fields, only the nested record type.
     */
    public static class Data {

        /**
         * createtime is epoch milliseconds and new_file_size is bytes. server is "local" for a
         * file made on the device; localPath is where the file is on the device.
         */
        public static class mData {
            /**
             * Every field has a setter, so a record can be built on the device as well as read.
             */
            String new_file_name;
            /**
             * A long so that millisecond times fit; it is 0 when not set.
             */
            long createtime;
            long new_file_size;
            /**
             * Compared as text; an unset value reads as null, not as "local".
             */
            String server;
            String handle_type;
            String downloadurl;
            String fileurl;
            /**
             * Null unless it is set.
             */
            String localPath;
            String file_key;

            public String getNew_file_name() {
                return new_file_name;
            }

            public void setNew_file_name(String new_file_name) {
                this.new_file_name = new_file_name;
            }

            public long getCreatetime() {
                return createtime;
            }

            public void setCreatetime(long createtime) {
                this.createtime = createtime;
            }

            public long getNew_file_size() {
                return new_file_size;
            }

            public void setNew_file_size(long new_file_size) {
                this.new_file_size = new_file_size;
            }

            public String getServer() {
                return server;
            }

            public void setServer(String server) {
                this.server = server;
            }

            public String getHandle_type() {
                return handle_type;
            }

            public void setHandle_type(String handle_type) {
                this.handle_type = handle_type;
            }

            public String getDownloadurl() {
                return downloadurl;
            }

            public void setDownloadurl(String downloadurl) {
                this.downloadurl = downloadurl;
            }

            /**
             * Unlike DownFileInForBean.getFileurl, this getter returns null when unset.
             */
            public String getFileurl() {
                return fileurl;
            }

            public void setFileurl(String fileurl) {
                this.fileurl = fileurl;
            }

            public String getLocalPath() {
                return localPath;
            }

            public void setLocalPath(String localPath) {
                this.localPath = localPath;
            }

            public String getFile_key() {
                return file_key;
            }

            public void setFile_key(String file_key) {
                this.file_key = file_key;
            }
        }
    }
}
