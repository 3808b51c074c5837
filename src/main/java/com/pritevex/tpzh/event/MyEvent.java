/*
 * Immutable event: type and goodsName are fixed at construction, and nothing here checks that type
 * is one of the listed values.
 */
package com.pritevex.tpzh.event;

/**
 * Event for the "my" tab: type is "login", "updata", "updataInfor", "pay" or "exit".
 */
public class MyEvent {
    String type;
    String goodsName;

    public MyEvent(String type, String goodsName) {
        this.type = type;
        this.goodsName = goodsName;
    }

    public String getType() {
        return type;
    }

    public String getGoodsName() {
        return goodsName;
    }
}
