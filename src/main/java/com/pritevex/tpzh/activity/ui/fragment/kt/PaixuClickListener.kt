/*
 * Handles a click on one sort option in the files sort popup. The click flips the sort direction
 * into the fragment's orderway and writes it back to the option at the clicked position. It then
 * closes the popup, shows the fragment's dialog, sorts fileList by time, size or name according to
 * the option's label, and redraws the files list.
 */
package com.pritevex.tpzh.activity.ui.fragment.kt

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.pritevex.tpzh.bean.FilesPaiXuBean
import com.pritevex.tpzh.utils.MyLogUtils

class PaixuClickListener : View.OnClickListener{
    private var adapter: PaixuAdapter
    private var holder: BaseViewHolder ?= null
    private var bean: FilesPaiXuBean ?= null

    constructor(adapter: PaixuAdapter, bean: FilesPaiXuBean?, holder: BaseViewHolder?) {
        this.adapter = adapter
        this.bean = bean
        this.holder = holder
    }

    override fun onClick(view: View?) {
        // An empty or "desc" value becomes "asc", and any other value becomes "desc". So the first
        // click sorts ascending and later clicks toggle.
        if (bean?.dec ==""){
            adapter.fragment!!.orderway = "asc"
        } else {
            if (bean?.dec ==  "desc"){
                adapter.fragment!!.orderway = "asc"
            } else {
                adapter.fragment!!.orderway = "desc"
            }
        }
        // The new direction is written to the list entry at layoutPosition, so the popup shows it
        // when it is redrawn.
        adapter.getNewPaiXuList()[holder?.layoutPosition!!].dec = adapter.fragment!!.orderway!!
        adapter.notifyDataSetChanged()
        adapter.fragment!!.paixugPop?.dismiss()
        adapter.fragment!!.showDialog()
        MyLogUtils.testLog("key==" + bean?.name + " orderway==" + adapter.fragment!!.orderway)
        // Labels containing "时间" sort by time and labels containing "大小" sort by size. Any other
        // label falls back to name.
        if (bean?.name!!.contains("时间")) {
            adapter.fragment!!.timeSortList(adapter.fragment!!.fileList)
        } else if (bean?.name!!.contains("大小")) {
            adapter.fragment!!.sizeSortList(adapter.fragment!!.fileList)
        } else {
            adapter.fragment!!.nameSortList(adapter.fragment!!.fileList)
        }
        // The files adapter is redrawn after sorting fileList in place.
        adapter.fragment!!.mAdapter?.notifyDataSetChanged()
    }

}
