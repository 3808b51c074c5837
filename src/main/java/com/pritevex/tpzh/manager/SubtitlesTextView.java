/*
 * Wraps one TextView, built in the constructor with 20 sp text and padding, as the content of a
 * DragContainer. The container's delete and content callbacks are passed on to the two listeners
 * given to setListeners. Each call hands over both the container and its TextView, so one listener
 * can serve many stickers.
 */
package com.pritevex.tpzh.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A draggable text sticker (see MyTuoDongView).
 */
public class SubtitlesTextView extends DragContainer {
    private final TextView textView;
    private OnContentClickListener onDeleteListener;
    private OnContentClickListener onClickListener;

    public interface OnContentClickListener {
        void onClick(SubtitlesTextView container, TextView view);
    }

    public SubtitlesTextView(Context context) {
        this(context, null);
    }

    public SubtitlesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setPadding(dp(6), dp(4), dp(6), dp(4));
        setContent(textView);
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Either listener may be null, and the matching callback then does nothing. Calling this again
     * replaces both listeners.
     */
    public void setListeners(OnContentClickListener onDelete, OnContentClickListener onClick) {
        onDeleteListener = onDelete;
        onClickListener = onClick;
    }

    @Override
    void onDeleteClick() {
        if (onDeleteListener != null) {
            onDeleteListener.onClick(this, textView);
        }
    }

    @Override
    void onContentClick() {
        if (onClickListener != null) {
            onClickListener.onClick(this, textView);
        }
    }
}
