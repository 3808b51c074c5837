/*
 * Immutable event with one type string, fixed at construction and never checked against the listed
 * value.
 */
package com.pritevex.tpzh.event;

/**
 * Event for the order record screen ("pay").
 */
public class OrderRecordEvent {
    String type;

    public OrderRecordEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
