package com.pritevex.tpzh.event;

/**
 * Event every BaseActivity subscribes to, so each registered activity has a subscriber method.
 */
public class BaseEvent {
}
