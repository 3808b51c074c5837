// Stand-in for Flexbox's FlexboxLayoutManager (support-library flavour, not served): items in wrapped rows, scrolled vertically.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays every item out in rows from the start edge (ROW, FLEX_START: the only values this app sets), wrapping
 * when a row is full. All items stay attached
 * (no recycling), which suits the short lists it is used for.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int flexDirection = FlexDirection.ROW;
    private int justifyContent = JustifyContent.FLEX_START;
    private int scrollOffset;
    private int contentHeight;

    public FlexboxLayoutManager(Context context) {
    }

    public int getFlexDirection() {
        return flexDirection;
    }

    public void setFlexDirection(int flexDirection) {
        // The value is stored and a layout is requested, but onLayoutChildren never reads it,
        // while Flexbox lays items out along the chosen direction.
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public int getJustifyContent() {
        return justifyContent;
    }

    public void setJustifyContent(int justifyContent) {
        // Stored but never read by the layout, so items always start at the left edge; Flexbox
        // places each row's items by this setting.
        this.justifyContent = justifyContent;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Lets a wrap_content RecyclerView take the height of its rows. */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Rebuilds every item on each layout pass and keeps them all attached; Flexbox lays out
        // and recycles only the visible items.
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int start = 0;
        while (start < count) {
            // Collect one row: as many items as fit (at least one).
            int end = start;
            int used = 0;
            int rowHeight = 0;
            View[] row = new View[count - start];
            while (end < count) {
                View view = recycler.getViewForPosition(end);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                int w = getDecoratedMeasuredWidth(view) + margins(view, true);
                if (end > start && used + w > width) {
                    removeAndRecycleView(view, recycler);
                    break;
                }
                row[end - start] = view;
                used += w;
                rowHeight = Math.max(rowHeight, getDecoratedMeasuredHeight(view) + margins(view, false));
                end++;
            }
            layoutRow(row, end - start, top - scrollOffset);
            top += rowHeight;
            start = end;
        }
        contentHeight = top + getPaddingBottom();
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
    }

    private void layoutRow(View[] row, int n, int top) {
        int x = getPaddingLeft();
        for (int i = 0; i < n; i++) {
            View view = row[i];
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int w = getDecoratedMeasuredWidth(view);
            int left = x + lp.leftMargin;
            layoutDecorated(view, left, top + lp.topMargin, left + w, top + lp.topMargin + getDecoratedMeasuredHeight(view));
            x += w + lp.leftMargin + lp.rightMargin;
        }
    }

    private static int margins(View view, boolean horizontal) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return horizontal ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(scrollOffset + dy, contentHeight - getHeight()));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
