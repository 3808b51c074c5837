/*
 * Unlike the other answers, these fields sit at the top level rather than under data; success
 * stays false unless the answer sets it.
 */
package com.pritevex.tpzh.bean;

/**
 * Answer of the upload to the conversion server: the job's file_key and handle_type.
 */
public class UpFilesBean extends BaseSocketBean {
    boolean success;
    String file_key;
    String handle_type;

    public boolean isSuccess() {
        return success;
    }

    public String getFile_key() {
        return file_key;
    }

    public String getHandle_type() {
        return handle_type;
    }
}
