/*
 * Immutable payload: every value is fixed by the one six-argument constructor. The order of its
 * String parameters matters, because the compiler cannot catch two swapped values.
 */
package com.pritevex.tpzh.event;

/**
 * Event for the main screen. type is "updata" (after a payment: money, payType and the goods),
 * "read", "unread" or "chehui".
 */
public class MainEvent {
    String type;
    String money;
    String payType;
    String goodsId;
    String goodsName;
    String goodsNumber;

    public MainEvent(String type, String money, String payType, String goodsId, String goodsName, String goodsNumber) {
        this.type = type;
        this.money = money;
        this.payType = payType;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsNumber = goodsNumber;
    }

    public String getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }

    public String getPayType() {
        return payType;
    }

    public String getGoodsName() {
        return goodsName;
    }
}
