/*
 * Wraps a single SubtitlesTextView in a FrameLayout layer. The sticker is created on the first
 * show call and reused on every later call. show sets its listeners, maximum width, text and
 * colour. setTextColor, setTextViewText, getTextView and cancelbg all act on that same sticker.
 * Before show has run they do nothing, and getTextView returns null. cancelbg delegates to the
 * sticker's hideFrame.
 */
package com.pritevex.tpzh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritevex.tpzh.manager.SubtitlesTextView;

/**
 * A layer over the image that holds one text sticker. The sticker follows the finger; touches
 * outside it pass through to the views below.
 */
public class MyTuoDongView extends FrameLayout {
    /**
     * Stays null until the first show call, which is why every other method checks it first.
     */
    private SubtitlesTextView sticker;

    public MyTuoDongView(Context context) {
        this(context, null);
    }

    public MyTuoDongView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows text in the given colour in the middle of the layer. onDelete runs when the delete
     * button is tapped, onClick when the sticker is tapped without moving it.
     */
    public void show(String text, int color, SubtitlesTextView.OnContentClickListener onDelete,
                     SubtitlesTextView.OnContentClickListener onClick, ViewGroup parent) {
        // The sticker is created only once, so repeated show calls replace the text and listeners
        // on one sticker instead of stacking new ones. Gravity.CENTER places it in the middle of
        // the layer.
        if (sticker == null) {
            sticker = new SubtitlesTextView(getContext());
            addView(sticker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        sticker.setListeners(onDelete, onClick);
        TextView textView = sticker.getTextView();
        // This is skipped while the parent has not been laid out yet (width 0), and then no max
        // width is set here. Example: a parent 1080 wide with 24 padding on each side gives a max
        // width of 1032.
        if (parent != null && parent.getWidth() > 0) {
            // Long text wraps inside the image instead of running past its edge.
            textView.setMaxWidth(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight());
        }
        textView.setText(text);
        textView.setTextColor(color);
    }

    public void setTextColor(int color) {
        if (sticker != null) {
            sticker.getTextView().setTextColor(color);
        }
    }

    public TextView getTextView() {
        return sticker == null ? null : sticker.getTextView();
    }

    public void setTextViewText(String text) {
        if (sticker != null) {
            sticker.getTextView().setText(text);
        }
    }

    /**
     * Hides the sticker's frame and delete button before the image is captured.
     */
    public void cancelbg() {
        if (sticker != null) {
            sticker.hideFrame();
        }
    }
}
