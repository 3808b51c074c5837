/*
 * Immutable event: type and position are fixed at construction, so a receiver can read them but
 * not change them.
 */
package com.pritevex.tpzh.event;

/**
 * Image list edit: type "del" with the position to remove, or "add" with -1.
 */
public class ImageToPdfEvent {
    String type;
    int pos;

    public ImageToPdfEvent(String type, int pos) {
        this.type = type;
        this.pos = pos;
    }

    public String getType() {
        return type;
    }

    public int getPos() {
        return pos;
    }
}
