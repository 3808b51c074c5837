package com.pritevex.tpzh.event;

/**
 * Posted when the add-image cell of the feedback list is clicked.
 */
public class FeedBackEvent {
}
