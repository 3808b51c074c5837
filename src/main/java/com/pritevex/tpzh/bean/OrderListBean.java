/*
 * The nested types declare no fields, so only the inherited fields hold data.
 */
package com.pritevex.tpzh.bean;

/**
 * Answer of the order list; only the element type Data.mData is referred to.
 */
public class OrderListBean extends BaseSocketBean {

    public static class Data {

        public static class mData {
        }
    }
}
