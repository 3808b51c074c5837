package com.pritevex.tpzh.activity.ui.activity.kt

import android.view.View

import com.pritevex.tpzh.bean.FileInForBean

/**
 * Opens the preview for the bean captured when the row was bound.
 */
class ConvertPreviewClick(activity: PiLiangAdapter, bean: FileInForBean?) : View.OnClickListener {
    private var activity: PiLiangAdapter? = null
    private var bean: FileInForBean? = null
    init {
        this.activity = activity
        this.bean = bean
    }
    override fun onClick(v: View?) {
        // Both activity and bean must be non-null at click time.
        activity!!.activity.goToYuLan(bean!!)
    }


}
