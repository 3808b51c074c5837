/*
 * Immutable event; a receiver must test for -1 before using position as a list index.
 */
package com.pritevex.tpzh.event;

/**
 * Merge list click: the clicked position, or -1 for the add tile.
 */
public class PdfMergeEvent {
    int position;

    public PdfMergeEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
