/*
 * Base class for draggable stickers: a subclass builds its view, passes it to setContent and
 * implements the two click hooks. onTouchEvent records the start on touch-down. Moves beyond the
 * touch slop switch to dragging and shift the layout margins through moveTo, and a lift without
 * dragging calls onContentClick.
 */
package com.pritevex.tpzh.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A sticker that follows the finger inside its parent: a content view with a dashed frame and a
 * round delete button on its top-right corner. A tap without movement counts as a click on the
 * content.
 */
abstract class DragContainer extends FrameLayout {
    /**
     * System touch slop in pixels; finger movement smaller than this on both axes still counts as
     * a tap.
     */
    private final int touchSlop;
    private View content;
    private TextView deleteView;
    private GradientDrawable frame;
    private float downX;
    private float downY;
    /**
     * Position at touch-down; each move adds the total finger offset to it, so rounding errors
     * never build up.
     */
    private int startLeft;
    private int startTop;
    private boolean dragging;

    DragContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Converts dp to pixels and truncates; for example, 10 dp at density 2.75 gives 27.5, returned
     * as 27.
     */
    int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Call once, before any touch or hideFrame; a second call would add another content view and
     * delete button.
     */
    void setContent(View view) {
        content = view;
        frame = new GradientDrawable();
        frame.setColor(Color.TRANSPARENT);
        // A 1 dp white stroke drawn as 4 dp dashes with 3 dp gaps.
        frame.setStroke(dp(1), Color.WHITE, dp(4), dp(3));
        content.setBackground(frame);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 10 dp top and right margins let the 20 dp delete button sit half over the content's
        // top-right corner.
        lp.topMargin = dp(10);
        lp.rightMargin = dp(10);
        addView(content, lp);

        deleteView = new TextView(getContext());
        deleteView.setText("×");
        deleteView.setTextColor(Color.WHITE);
        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setIncludeFontPadding(false);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(Color.parseColor("#FF6464"));
        deleteView.setBackground(round);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick();
            }
        });
        // Added after the content, so it is drawn on top and gets its own taps first.
        addView(deleteView, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.TOP | Gravity.END));
    }

    abstract void onDeleteClick();

    abstract void onContentClick();

    /**
     * Hides the frame and the delete button, so a snapshot shows only the content.
     */
    public void hideFrame() {
        // Before setContent both content and deleteView are null, so there is nothing to hide.
        if (content != null) {
            content.setBackground(null);
            deleteView.setVisibility(View.GONE);
        }
    }

    private void showFrame() {
        if (content != null) {
            content.setBackground(frame);
            deleteView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves during the drag,
                // which would shift view-relative coordinates.
                downX = event.getRawX();
                downY = event.getRawY();
                startLeft = getLeft();
                startTop = getTop();
                dragging = false;
                // Any touch brings the frame back after hideFrame.
                showFrame();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture once the finger moves.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Until the slop is passed the sticker stays put. For example, with a slop of 24
                // px, a 10 px move does nothing, while a 30 px move starts dragging and jumps the
                // full 30 px.
                if (!dragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    return true;
                }
                // Once set, dragging stays true until the next touch-down, so small moves back
                // toward the start still move the sticker.
                dragging = true;
                moveTo(startLeft + (int) dx, startTop + (int) dy);
                return true;
            case MotionEvent.ACTION_UP:
                // A lift after any drag is not a click.
                if (!dragging) {
                    onContentClick();
                }
                return true;
            default:
                // Consumes every other action, including cancel, so the gesture stays with this
                // view; dragging is reset on the next touch-down.
                return true;
        }
    }

    /**
     * Places the sticker at left/top inside its parent, kept within the parent's bounds.
     */
    private void moveTo(int left, int top) {
        View parent = (View) getParent();
        // Negative when the sticker is larger than its parent.
        int maxLeft = parent.getWidth() - getWidth();
        int maxTop = parent.getHeight() - getHeight();
        // Clamps left into [0, maxLeft], and the range flips to [maxLeft, 0] when the sticker is
        // wider than the parent. Example: parent 500 and sticker 120 with left 450 give maxLeft
        // 380 and left 380; a sticker of 600 with left 50 gives maxLeft -100 and left 0.
        left = Math.max(Math.min(left, Math.max(maxLeft, 0)), Math.min(maxLeft, 0));
        top = Math.max(Math.min(top, Math.max(maxTop, 0)), Math.min(maxTop, 0));
        // The parent must be a FrameLayout, or this cast fails.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        // Top-start gravity makes the margins absolute offsets from the parent's top-left,
        // replacing whatever gravity placed the sticker at first.
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.leftMargin = left;
        lp.topMargin = top;
        setLayoutParams(lp);
    }
}
