/*
 * Click listener for one row of the batch file list, whose action depends on the row bean's status
 * when clicked. Statuses 0 and 5 only drop the row from the activity's fileList. Statuses 1, 3 and
 * 4 also call cleanData, clear start and call getGoToFile one second later. Status -1 resets this
 * row's views to an uploading look and may restart processing through the activity.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.graphics.Color
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.pritevex.tpzh.R
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.utils.MyLogUtils

/**
 * The row's views are kept from construction so the -1 branch can reset them in place without
 * going back through the adapter.
 */
class ConvertDeleteClick(adapter: PiLiangAdapter, bean: FileInForBean?,
                         holder: BaseViewHolder?,
                         initLayout: LinearLayout?,
                         startLayout: LinearLayout?,
                         jinduview: ProgressBar,
                         tvStatus: TextView?,
                         caozuoView: ImageView
) : View.OnClickListener {
    private var adapter: PiLiangAdapter? = null
    private var bean: FileInForBean? = null
    private var holder: BaseViewHolder? = null
    private var jinduview: ProgressBar? = null
    private var initLayout: LinearLayout? = null
    private var startLayout: LinearLayout? = null
    private var tvStatus: TextView? = null
    private var caozuoView: ImageView? = null

    init {
        this.adapter = adapter
        this.bean = bean
        this.holder = holder
        this.jinduview = jinduview
        this.initLayout = initLayout
        this.startLayout = startLayout
        this.tvStatus = tvStatus
        this.caozuoView = caozuoView
    }

    override fun onClick(v: View?) {
        MyLogUtils.d("upRecord", "删除任务的状态status:" + bean!!.status.toString())
        // Any other status, including 2, matches no branch, so the click does nothing.
        when (bean!!.status) {
            0 -> {//未开始
                // The holder's layout position is used as an index into fileList, so the list must
                // be in the same order as the adapter rows. The whole adapter is refreshed because
                // every later position shifts after removal.
                adapter!!.activity.fileList?.removeAt(holder!!.layoutPosition)
                adapter!!.activity.mAdapter?.notifyDataSetChanged()
                adapter!!.activity.upDataBottomNumber()
            }
            1 -> {//传输中
                // cleanData runs before the row is removed, and start is cleared before the
                // delayed getGoToFile call.
                adapter!!.activity.cleanData()
                adapter!!.activity.fileList?.removeAt(holder!!.layoutPosition)
                adapter!!.activity.mAdapter?.notifyDataSetChanged()

                adapter!!.activity.upDataBottomNumber()

                adapter!!.activity.start = false
                // Handler() binds to the looper of the clicking thread, so getGoToFile runs on
                // that thread about 1000 ms later.
                Handler().postDelayed(Runnable { adapter!!.activity.getGoToFile() }, 1000)
            }
            3 -> {
                // Statuses 3 and 4 also call upRecord with "2" and the activity's current file key
                // before cleanData runs.
                adapter!!.activity.upRecord("2", adapter!!.activity.getFileKey())
                MyLogUtils.d("tag", "2")
                adapter!!.activity.cleanData()


                adapter!!.activity.fileList?.removeAt(holder!!.layoutPosition)
                adapter!!.activity.mAdapter?.notifyDataSetChanged()


                adapter!!.activity.upDataBottomNumber()

                adapter!!.activity.start = false
                Handler().postDelayed(Runnable { adapter!!.activity.getGoToFile() }, 1000)

            }
            4 -> {//失败
                adapter!!.activity.upRecord("2", adapter!!.activity.getFileKey())
                MyLogUtils.d("tag", "3")
                adapter!!.activity.cleanData()


                adapter!!.activity.fileList?.removeAt(holder!!.layoutPosition)
                adapter!!.activity.mAdapter?.notifyDataSetChanged()

                adapter!!.activity.upDataBottomNumber()

                adapter!!.activity.start = false
                Handler().postDelayed({ adapter!!.activity.getGoToFile() }, 1000)

            }
            5 -> {//取消
                adapter!!.activity.fileList?.removeAt(holder!!.layoutPosition)
                adapter!!.activity.mAdapter?.notifyDataSetChanged()

                adapter!!.activity.upDataBottomNumber()
            }
            -1 -> {//重新开始
                // With status back at 0, the next click on this row takes the plain-removal
                // branch.
                bean?.status = 0
                initLayout?.visibility = View.VISIBLE
                startLayout?.visibility = View.GONE
                jinduview?.visibility = View.VISIBLE
                jinduview?.progress = 0
                tvStatus!!.text = "正在上传"
                tvStatus?.setTextColor(Color.parseColor("#3C76F8"))
                caozuoView?.setImageDrawable(ContextCompat.getDrawable(adapter!!.activity,
                        R.drawable.piliang_del))
                // Only a restart click made while isReStart is false triggers modifyprogressbar
                // and the 500 ms getGoToFile. While the flag stays true, later -1 clicks only
                // reset their own row.
                if (!adapter!!.activity.isReStart) {
                    adapter!!.activity.isReStart = true
                    adapter!!.activity.modifyprogressbar()
                    Handler().postDelayed(Runnable {
                        adapter!!.activity.getGoToFile()
                    }, 500)
                }
            }
        }
    }
}
