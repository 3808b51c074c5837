/*
 * Image sticker built on DragContainer: the constructor makes an ImageView and passes it to
 * setContent. The two abstract hooks forward taps to the listeners set through setListeners,
 * passing both the sticker and its image.
 */
package com.pritevex.tpzh.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A draggable image sticker (see MyTuoDongImageView).
 */
public class SubtitlesImageView extends DragContainer {
    private final ImageView imageView;
    private OnContentClickListener onDeleteListener;
    private OnContentClickListener onClickListener;

    public interface OnContentClickListener {
        void onClick(SubtitlesImageView container, ImageView view);
    }

    public SubtitlesImageView(Context context) {
        this(context, null);
    }

    public SubtitlesImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        // FIT_XY stretches the image to fill the view, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The 2 dp padding keeps the image inside the dashed frame, which is drawn as the view's
        // background.
        imageView.setPadding(dp(2), dp(2), dp(2), dp(2));
        setContent(imageView);
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Either listener may be null, and that tap is then ignored; a later call replaces both
     * listeners.
     */
    public void setListeners(OnContentClickListener onDelete, OnContentClickListener onClick) {
        onDeleteListener = onDelete;
        onClickListener = onClick;
    }

    @Override
    void onDeleteClick() {
        if (onDeleteListener != null) {
            onDeleteListener.onClick(this, imageView);
        }
    }

    @Override
    void onContentClick() {
        if (onClickListener != null) {
            onClickListener.onClick(this, imageView);
        }
    }
}
