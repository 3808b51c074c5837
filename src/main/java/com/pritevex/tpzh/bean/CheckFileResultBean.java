/*
 * Carries the poll result as a list of Data, each holding a state string compared as text; success
 * has a getter only and defaults to false.
 */
package com.pritevex.tpzh.bean;

import java.util.List;

/**
 * Answer of the conversion poll. state "3" = done, "2" = failed, anything else = still running.
 */
public class CheckFileResultBean extends BaseSocketBean {
    boolean success;
    List<Data> data;

    public boolean isSuccess() {
        return success;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        String state;

        public String getState() {
            return state;
        }
    }
}
