/*
 * Computes per-item offsets from each item's column and row, read from the GridLayoutManager span
 * lookup. With any other layout manager an item counts as a single column whose row equals its
 * adapter position.
 */
package com.pritevex.tpzh.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid: horizontalSpace between columns, verticalSpace between
 * rows, none on the outer edges. Every column keeps the same width.
 */
public class RecycleGridDivider extends RecyclerView.ItemDecoration {
    private final int horizontalSpace;
    private final int verticalSpace;

    public RecycleGridDivider(int space) {
        this(space, space);
    }

    public RecycleGridDivider(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // An item being removed or not yet bound has no adapter position, so it gets no gap at
        // all.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int spanCount = 1;
        int column = 0;
        int row = position;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            spanCount = grid.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            column = lookup.getSpanIndex(position, spanCount);
            row = lookup.getSpanGroupIndex(position, spanCount);
        }
        // Each column gives up part of the gap on its left and right, so every column loses the
        // same total of horizontalSpace*(spanCount-1)/spanCount. Example with space 30 and 3
        // columns: column 0 gets 0 and 20, column 1 gets 10 and 10, column 2 gets 20 and 0. Each
        // column loses 20, and each gap between neighbours adds up to 30.
        outRect.left = column * horizontalSpace / spanCount;
        outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount;
        // Only rows after the first get a top gap, so the outer top edge stays flush; no item ever
        // gets a bottom gap.
        outRect.top = row > 0 ? verticalSpace : 0;
        outRect.bottom = 0;
    }
}
