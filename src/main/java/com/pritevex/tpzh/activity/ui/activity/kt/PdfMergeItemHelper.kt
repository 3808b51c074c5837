/*
 * Implements drag reorder as repeated neighbour swaps in PdfMergeActivity.list. During the drag
 * only the list and the moved row change, and a full redraw follows afterwards.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

import com.pritevex.tpzh.adapter.PdfMergeAdapter

import java.util.Collections

/**
 * Long-press drag reorder of PdfMergeActivity's PDFs; the add tile neither moves nor takes a
 * place. When a drag ends the list is redrawn (PdfMergeClearViewRunnable) so the numbers 01, 02 …
 * follow the new order.
 */
class PdfMergeItemHelper(val activity: PdfMergeActivity) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Zero flags, so the tile cannot be picked up.
        if (viewHolder is PdfMergeAdapter.AddViewHolder) return 0
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Refusing the tile as a target stops rows from passing it.
        if (target.itemViewType == PdfMergeAdapter.TYPE_ADD) return false
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        // Neighbour swaps shift the rows in between: from 0 to 2 turns [a, b, c, tile] into [b, c,
        // a, tile].
        if (from < to) {
            for (i in from until to) Collections.swap(activity.list, i, i + 1)
        } else {
            for (i in from downTo to + 1) Collections.swap(activity.list, i, i - 1)
        }
        // Only the move is announced during the drag.
        activity.mAdapter?.notifyItemMoved(from, to)
        return true
    }

    /**
     * Never called, since no swipe direction is set.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Posted, so the redraw runs after ItemTouchHelper has finished clearing the view.
        recyclerView.post(PdfMergeClearViewRunnable(this))
    }
}
