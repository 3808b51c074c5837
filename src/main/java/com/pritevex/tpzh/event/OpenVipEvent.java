/*
 * Immutable event with one type string, fixed at construction and never checked against the listed
 * values.
 */
package com.pritevex.tpzh.event;

/**
 * Event for the VIP purchase screen ("login", "exit").
 */
public class OpenVipEvent {
    String type;

    public OpenVipEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
