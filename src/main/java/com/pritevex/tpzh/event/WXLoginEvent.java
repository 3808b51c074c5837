/*
 * Immutable event that hands over one code string, fixed at construction and read through getCode.
 */
package com.pritevex.tpzh.event;

/**
 * Carries the WeChat authorisation code.
 */
public class WXLoginEvent {
    String code;

    public WXLoginEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
