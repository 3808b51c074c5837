/*
 * Click listener that shares one file row. It uses localShare when FilesImageManager reports the
 * activity's toolTitle as local and the share dialog otherwise; adapter and bean must be non-null.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.view.View

import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.manager.FilesImageManager

class ConvertShareClick(adapter: PiLiangAdapter, bean: FileInForBean?) : View.OnClickListener {
    private var adapter: PiLiangAdapter? = null
    private var bean: FileInForBean? = null

    init {
        this.adapter = adapter
        this.bean = bean
    }

    override fun onClick(v: View?) {
        if (FilesImageManager.getInstance().isLocal(adapter!!.activity.toolTitle)) {
            adapter!!.activity.localShare(bean!!)
        } else {
            adapter!!.activity.showShareDialog(bean!!)
        }
    }

}
