package com.pritevex.tpzh.activity.ui.activity.kt

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pritevex.tpzh.R
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.manager.BmFileManager
import com.pritevex.tpzh.manager.FilesImageManager
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyUtils

import java.text.SimpleDateFormat

/**
 * Row adapter for files; list is walked to renumber the pick order when a file is unchecked.
 */
class FileListAdapter(private val activity: FileListActivity, private val list: List<FileInForBean>?, layoutResId: Int, data: List<FileInForBean>) : BaseQuickAdapter<FileInForBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: FileInForBean?) {
        val name: TextView? = helper?.getView(R.id.item_files_list3_name)
        name!!.text = item?.name

        // Selected state is on only in plain browsing and off in merge or batch mode.
        if (!activity.isFileMerge && !activity.isPiLiang)
            name?.isSelected = true
        else
            name?.isSelected = false
        helper?.setText(R.id.item_files_list3_laizi, "来自：" + item?.origin)

        val check: CheckBox? = helper?.getView(R.id.item_files_list3_check)

        if (activity.isFileMerge || activity.isPiLiang) {
            check!!.visibility = View.VISIBLE
            check?.isChecked = item?.isCheck!!
        }
        // Pattern gives year/month/day then hour:minute on a 24-hour clock.
        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
        helper?.setText(R.id.item_files_list3_time, TimeUtils.millis2String(item?.time!!, simpleDateFormat))


        val fileSize = MyUtils.FormetFileSize(item?.size!!)
        helper?.setText(R.id.item_files_list3_size, fileSize)

        val image = helper?.getView<ImageView>(R.id.item_files_list3_image)
        if (item?.isIspwd!!) {
            ImageLoadUtils.loadImage(R.drawable.pwdpdf, image, R.drawable.weizhi)
        } else {
            val fileType = MyUtils.getFileType(item?.path)
            ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(activity, fileType, 1), image, R.drawable.weizhi)
        }

        check?.setOnCheckedChangeListener { _, isChecked ->
            item!!.isCheck = isChecked
            if (item.isCheck) {
                // Pick order is the manager's file count before adding, so the first pick gets 0,
                // the second 1, and so on.
                item.chooseNum = BmFileManager.getInstance().files.size
                BmFileManager.getInstance().addFileBean(item, BmFileManager.FILELIST)
                BmFileManager.getInstance().addFilebeanSelect(item.path)
            } else {
                BmFileManager.getInstance().delBmFile(item.path, BmFileManager.FILELIST)
                BmFileManager.getInstance().delFileSelect(item.path)
                refreshListChooseNum(item)
            }
            notifyDataSetChanged()
        }
        helper?.itemView?.setOnClickListener {
            if (activity.isFileMerge || activity.isPiLiang) {
                // A row tap in merge or batch mode flips the checkbox, then does the same add or
                // remove as the checkbox listener.
                item!!.isCheck = !check!!.isChecked
                check.isChecked = item.isCheck
                if (item.isCheck) {
                    item.chooseNum = BmFileManager.getInstance().files.size
                    BmFileManager.getInstance().addFileBean(item, BmFileManager.FILELIST)
                    BmFileManager.getInstance().addFilebeanSelect(item.path)
                } else {
                    BmFileManager.getInstance().delBmFile(item.path, BmFileManager.FILELIST)
                    BmFileManager.getInstance().delFileSelect(item.path)
                    refreshListChooseNum(item)
                }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Closes the gap in pick order: with picks 0, 1, 2, unchecking 1 turns the 2 into 1, leaving
     * 0, 1.
     */
    private fun refreshListChooseNum(chooseItem: FileInForBean?) {
        for (item in list!!) {
            if (item.isCheck) {
                if (item.chooseNum > chooseItem!!.chooseNum)
                    item.chooseNum -= 1

            }
        }
    }
}
