/*
 * Base type that the answer beans extend to share code and msg; the fields are package-private, so
 * code in this package also reaches them directly.
 */
package com.pritevex.tpzh.bean;

/**
 * Common envelope of the server answers: code 1 = success, 401 = token expired, anything else is a
 * failure whose msg is shown. It has no data field, because each subclass declares its own.
 */
public class BaseSocketBean {
    /**
     * An unset code stays 0 and so counts as a failure.
     */
    int code;
    String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
