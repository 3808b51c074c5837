/*
 * Binds FilesPaiXuBean items for a FilesFragment: each row shows the item's name and gets a
 * PaixuClickListener built from the adapter, the item and the holder.
 */
package com.pritevex.tpzh.activity.ui.fragment.kt

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pritevex.tpzh.R
import com.pritevex.tpzh.bean.FilesPaiXuBean

import kotlin.jvm.internal.Ref

/**
 * layoutResId is the item layout resource handed to BaseQuickAdapter; list may be null.
 */
class PaixuAdapter internal constructor(
    val fragment: FilesFragment,
    private val newPaiXuList: Ref.ObjectRef<MutableList<FilesPaiXuBean>>,
    layoutResId: Int,
    list: MutableList<FilesPaiXuBean>?
) : BaseQuickAdapter<FilesPaiXuBean, BaseViewHolder>(layoutResId, list) {

    /**
     * Reads the shared Ref on every call, so a replaced element is seen here.
     */
    fun getNewPaiXuList(): MutableList<FilesPaiXuBean> = newPaiXuList.element

    /**
     * Runs on every bind, so recycled rows get a fresh listener for their current item.
     */
    override fun convert(helper: BaseViewHolder?, item: FilesPaiXuBean?) {
        helper?.setText(R.id.item_files_type_list_text, item?.name)
        helper?.itemView?.setOnClickListener(
            PaixuClickListener(
                this, item, helper
            )
        )
    }
}
