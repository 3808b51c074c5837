package com.pritevex.tpzh.activity.ui.activity.kt

import android.view.View

import com.pritevex.tpzh.bean.FileInForBean

/**
 * Opens the preview for the bean captured when the row was bound.
 */
class ConvertPreviewClick(adapter: PiLiangAdapter, bean: FileInForBean?) : View.OnClickListener {
    private var adapter: PiLiangAdapter? = null
    private var bean: FileInForBean? = null
    init {
        this.adapter = adapter
        this.bean = bean
    }
    override fun onClick(v: View?) {
        // Both adapter and bean must be non-null at click time.
        adapter!!.activity.goToYuLan(bean!!)
    }


}
