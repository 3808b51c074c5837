/*
 * Handles drag-reordering of the merge-file list through ItemTouchHelper, sharing its state
 * through fields on MergeFileActivity: list, fromPos/toPos, nowView, isRvContent and isStartTuo. A
 * long press starts a drag, and onSelectedChanged records the dragged view in nowView, which
 * onChildDraw reads on every frame. While the item is moved, onMove shifts list entries one step
 * at a time. Dragging downward turns the bottom button red with a delete prompt, and dragging past
 * the list bottom hands off to a system drag-and-drop. clearView restores the button only when
 * that handoff did not start.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.graphics.Canvas
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.EditText
import android.content.ClipData
import android.widget.TextView

import com.pritevex.tpzh.R
import com.pritevex.tpzh.adapter.ImageToPdfAdapter

import java.util.Collections

class MergeFileItemHelperCallback(private val activity: MergeFileActivity) : ItemTouchHelper.Callback() {

  override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {

    // 添加按钮或列表不足 3 项时不可拖动
    if (viewHolder is ImageToPdfAdapter.AddViewHolder || activity.list.size < 3) return 0
    // Swipe directions are 0, so items can only be dragged and onSwiped has no work to do.
    return makeMovementFlags(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,// 所有方向的拖拽
        0)

  }

  override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {

    val fromPos = viewHolder?.adapterPosition ?: throw NullPointerException()
    // Both positions are stored on the activity before the add-button check, so the activity sees
    // the attempted target even when nothing is swapped.
    activity.fromPos = fromPos
    val toPos = target?.adapterPosition ?: throw NullPointerException()
    activity.toPos = toPos
    // When the target is the add button, true is returned but the list and adapter are left
    // unchanged.
    if (target?.itemViewType == ImageToPdfAdapter.TYPE_ADD) {// 目标是添加按钮时不交换
      return true
    }

    // Adjacent swaps shift the item rather than exchanging two items: moving from 1 to 3 swaps
    // (1,2) then (2,3), so the item lands at 3 and the old items 2 and 3 each move up one place.
    if (fromPos < toPos) {
      for (i in fromPos until toPos) {
        Collections.swap(activity.list, i, i + 1)
      }
    } else {
      // Moving from 4 to 1 swaps (4,3), (3,2), (2,1), so the item lands at 1 and the items in
      // between shift down one place.
      for (i in fromPos downTo toPos + 1) {
        Collections.swap(activity.list, i, i - 1)
      }
    }
    // The list is updated first, so the adapter animates the move with data that already matches.
    activity.mAdapter?.notifyItemMoved(fromPos, toPos)

    return true
  }

  override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {


  }

  /**
   * 允许拖动的状态变化
   *
   * @param viewHolder
   * @param actionState
   */
  override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {

    if (2 == actionState) {// 判断是否是拖拽状态
      // The dragged view is kept on the activity because onChildDraw measures it and may hide it
      // to start a system drag.
      activity.nowView = viewHolder?.itemView!!
    }


    // 0 静止  2拖拽  1  侧滑
    super.onSelectedChanged(viewHolder, actionState)

  }

  override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
    super.clearView(recyclerView, viewHolder)

    // Reset so the next drag can switch the button to its delete look again.
    activity.isRvContent = false
    // Once a system drag-and-drop has started, the refresh and the button reset are skipped here.
    if (!activity.isStartTuo) {


      // RecyclerView throws IllegalStateException if notifyDataSetChanged is called while it
      // computes a layout, so the refresh is posted to run afterwards.
      if (activity.findViewById<RecyclerView>(R.id.activity_merge_file_rv).isComputingLayout) {
        val runnable = Runnable {
          activity.mAdapter?.notifyDataSetChanged()
        }
        activity.findViewById<RecyclerView>(R.id.activity_merge_file_rv).post(runnable)
      } else {
        activity.mAdapter?.notifyDataSetChanged()
      }


      val btn_null = activity.findViewById<TextView>(R.id.activity_merge_file_start_zhuanhuan)

      // Restores the blue button and its start text that onChildDraw replaced during the drag.
      btn_null.background = ContextCompat.getDrawable(activity, R.drawable.btn_3c76f8_bg_5)

      activity.findViewById<TextView>(R.id.activity_merge_file_start_zhuanhuan).text = "开始转换"
    }
  }

  override fun getAnimationDuration(recyclerView: RecyclerView, animationType: Int, animateDx: Float, animateDy: Float): Long {
    return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
  }

  /**
   * 是否支持长按拖动
   */
  override fun isLongPressDragEnabled(): Boolean {

    return true
  }

  override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {


    val rvH = recyclerView.height
    val topH = activity.findViewById<EditText>(R.id.activity_merge_file_name).height + activity.dpTopx(24)
    // Offset at which the button is left alone: list height plus the name field and 24dp, minus
    // the dragged view's bottom.
    val yuanH = rvH + topH - activity.nowView.bottom


    // The clip data is empty; the dragged view itself is passed as the drag's local state.
    val mClipData = ClipData.newPlainText("", "")
    // Distance from the dragged view's bottom to the list bottom; with a list 1000 px high and a
    // view bottom at 700, a downward drag of 300 px starts the system drag.
    val btnH = recyclerView.height - activity.nowView.bottom

    // 拖出列表底部后改为系统拖放
    if (dY >= btnH) {

      // isStartTuo makes the handoff happen once per gesture; the original view is hidden so only
      // the drag shadow shows.
      if (!activity.isStartTuo) {
        activity.isStartTuo = true
        activity.nowView.visibility = View.GONE
        // startDragAndDrop exists only from API 24 (N); older devices use startDrag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          activity.nowView.startDragAndDrop(mClipData, View.DragShadowBuilder(activity.nowView), activity.nowView, View.DRAG_FLAG_OPAQUE)
        } else {
          activity.nowView.startDrag(mClipData, View.DragShadowBuilder(activity.nowView), activity.nowView, View.DRAG_FLAG_OPAQUE)
        }
      }
    }

    // Nothing changes past yuanH or once the button has already been switched; any smaller
    // downward offset switches it once per drag.
    if (dY >= yuanH || activity.isRvContent) {
    } else if (dY > 0) {

      activity.isRvContent = true
      val btn_null = activity.findViewById<TextView>(R.id.activity_merge_file_start_zhuanhuan)

      btn_null.text = "拖动到此处删除"
      btn_null.background = ContextCompat.getDrawable(activity, R.drawable.btn_ff5563_bg_5)
    }
    // The superclass applies the dX/dY translation that moves the item on screen.
    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
  }
}
