/*
 * Enables drag-to-reorder on the image list. A long press starts a drag in any direction, and
 * swiping is never enabled. onMove keeps activity.fileInForBean in step with the moved rows and
 * writes the from and to positions back to the activity. onSelectedChanged records the dragged
 * view for onChildDraw. clearView clears activity.rvContent and, when activity.isStartTuo is
 * false, refreshes the whole adapter and restores the start button.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.graphics.Canvas
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.widget.TextView
import com.pritevex.tpzh.R
import com.pritevex.tpzh.adapter.ImageToPdfAdapter
import java.util.Collections

class ImageToPdfItemHelperCallback(private val activity: ImageToPdfActivity) : ItemTouchHelper.Callback() {


    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Returning 0 blocks dragging of AddViewHolder rows and of any row while the list has fewer
        // than three entries. No swipe direction is ever enabled.
        return if (viewHolder is ImageToPdfAdapter.AddViewHolder || activity.fileInForBean!!.size < 3) {
            0
        } else {
            ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP.or(ItemTouchHelper.DOWN).or(ItemTouchHelper.LEFT).or(ItemTouchHelper.RIGHT), 0)
        }
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean {
        activity.fromPos = viewHolder!!.adapterPosition
        activity.toPos = target!!.adapterPosition
        if (target.itemViewType != ImageToPdfAdapter.TYPE_ADD) {
            // Adjacent swaps act like a remove followed by an insert. Moving from 1 to 3 swaps
            // (1,2) and then (2,3), so the dragged item lands at 3 and the items in between shift
            // up by one, which matches notifyItemMoved.
            if (activity.fromPos < activity.toPos!!) {
                for (i in activity.fromPos..activity.toPos!! - 1) {
                    Collections.swap(activity.fileInForBean, i, i + 1)
                }
            } else {
                // Moving from 3 to 1 swaps (3,2) and then (2,1), which pushes the items in between
                // down by one.
                for (i in activity.fromPos downTo activity.toPos!! + 1) {
                    Collections.swap(activity.fileInForBean, i, i - 1)
                }
            }
            activity.mAdapter?.notifyItemMoved(activity.fromPos, activity.toPos!!)
        }
        // The method returns true even when the target is an add row and nothing was moved.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {

    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
            activity.nowView = viewHolder!!.itemView
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        activity.rvContent = false
        if (!activity.isStartTuo) {
            // RecyclerView throws if notifyDataSetChanged is called while it is computing layout,
            // so in that case the refresh is posted to run afterwards.
            if (activity.findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).isComputingLayout) {
                activity.findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).post(Runnable { activity.mAdapter?.notifyDataSetChanged() })
            } else {
                activity.mAdapter?.notifyDataSetChanged()
            }
            // The button is reset to its default background and the text "开始转换" once a drag ends.
            activity.findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).background = ContextCompat.getDrawable(activity, R.drawable.btn_3c76f8_bg_5)
            activity.findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).setText("开始转换")
        }
    }

    override fun getAnimationDuration(recyclerView: RecyclerView, animationType: Int, animateDx: Float, animateDy: Float): Long {
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        activity.nowView!!.bottom
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)

    }
}
