/*
 * Holds at most one sticker view, created on the first call to show and reused after that. Each
 * call sizes the sticker's image so the bitmap keeps its proportions.
 */
package com.pritevex.tpzh.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritevex.tpzh.manager.SubtitlesImageView;

/**
 * A layer over the image that holds one image sticker. The sticker follows the finger; touches
 * outside it pass through to the views below.
 */
public class MyTuoDongImageView extends FrameLayout {
    private SubtitlesImageView sticker;

    public MyTuoDongImageView(Context context) {
        this(context, null);
    }

    public MyTuoDongImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the bitmap in the middle of the layer, its longer side a third of the parent's shorter
     * side. onDelete runs when the delete button is tapped, onClick when the sticker is tapped
     * without moving it.
     */
    public void show(Bitmap bitmap, SubtitlesImageView.OnContentClickListener onDelete,
                     SubtitlesImageView.OnContentClickListener onClick, ViewGroup parent) {
        if (sticker == null) {
            sticker = new SubtitlesImageView(getContext());
            addView(sticker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        sticker.setListeners(onDelete, onClick);
        ImageView imageView = sticker.getImageView();
        imageView.setImageBitmap(bitmap);
        // 120dp is the fallback while the parent is missing or has not been laid out yet.
        int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
        if (parent != null && parent.getWidth() > 0 && parent.getHeight() > 0) {
            side = Math.min(parent.getWidth(), parent.getHeight()) / 3;
        }
        int w = side;
        int h = side;
        // The longer bitmap side gets side pixels, and the other side is scaled with integer
        // division and kept at least 1. Example: a 900x600 parent gives side 200, and a 400x100
        // bitmap then shows at 200x50.
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            if (bitmap.getWidth() >= bitmap.getHeight()) {
                h = Math.max(1, side * bitmap.getHeight() / bitmap.getWidth());
            } else {
                w = Math.max(1, side * bitmap.getWidth() / bitmap.getHeight());
            }
        }
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // The image's own padding is added because the layout size includes it.
        lp.width = w + imageView.getPaddingLeft() + imageView.getPaddingRight();
        lp.height = h + imageView.getPaddingTop() + imageView.getPaddingBottom();
        imageView.setLayoutParams(lp);
    }

    /**
     * Hides the sticker's frame and delete button before the image is captured.
     */
    public void cancelbg() {
        // Before the first show there is no sticker, and this does nothing.
        if (sticker != null) {
            sticker.hideFrame();
        }
    }
}
