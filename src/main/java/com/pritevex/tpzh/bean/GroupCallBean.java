/*
 * Holds only an int type, which is 0 until setType is called.
 */
package com.pritevex.tpzh.bean;

/**
 * A row of a group list; type is the row's state code.
 */
public class GroupCallBean {
    int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
