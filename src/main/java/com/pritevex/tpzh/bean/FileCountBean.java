/*
 * Response whose data is a single integer count, 0 until set.
 */
package com.pritevex.tpzh.bean;

public class FileCountBean extends BaseSocketBean{

    int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
