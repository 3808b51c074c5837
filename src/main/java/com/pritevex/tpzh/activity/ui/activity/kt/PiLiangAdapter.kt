/*
 * Binds each FileInForBean to one row of PiLiangActivity's batch list: file name, a thumbnail or
 * type icon, the size, a progress bar and a status area chosen from item.status. BaseQuickAdapter
 * calls convert for every row it shows, including recycled views, so each bind must set every view
 * that any status branch can change. The preview, share and action icons get listeners built from
 * the adapter and the current item, and the action listener also receives the row's layouts,
 * progress bar, status text and icon. The activity's toolTitle picks compress or convert wording
 * and whether finished rows show sizes before and after.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.manager.FilesImageManager
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyUtils

/**
 * 描述：转换页面的适配器
 */
class PiLiangAdapter(val activity: PiLiangActivity, layoutResId: Int, data: List<FileInForBean>?) : BaseQuickAdapter<FileInForBean, BaseViewHolder>(layoutResId, data) {

    /**
     * Runs once per bind. Views are read through helper and most are then dereferenced with !!, so
     * the row layout must contain every id used here.
     */
    override fun convert(helper: BaseViewHolder?, item: FileInForBean?) {

        helper?.setText(R.id.item_piliang_list_name, item?.name)


        //显示的图标
        val item_piliang_list_image = helper?.getView<ImageView>(R.id.item_piliang_list_image)
        // Both the list of image types in FilesImageManager.image and the item's extension are
        // upper-cased before the substring test, so "jpg" and "JPG" take the same path.
        val uppercase = FilesImageManager.image.toUpperCase()


        val type = MyUtils.getFileType(item?.name).toUpperCase()
        if (uppercase.contains(type)) {
            // Image files show the file at item.path itself, loaded through ImageLoadUtils with
            // R.drawable.jpg passed alongside.
            ImageLoadUtils.loadImage(item?.path, item_piliang_list_image, R.drawable.jpg)
        } else {
            // Every other type gets a drawable that FilesImageManager chooses from the extension
            // for this activity.
            item_piliang_list_image?.setImageDrawable(FilesImageManager.getInstance().getFileImage(activity, MyUtils.getFileType(item?.name), 1))
        }


        val item_piliang_list_initlayout: LinearLayout? = helper?.getView(R.id.item_piliang_list_initlayout)//这个是等待的
        val item_piliang_list_startlayout: LinearLayout? = helper?.getView(R.id.item_piliang_list_startlayout)
        val item_piliang_list_status2: TextView? = helper?.getView(R.id.item_piliang_list_status2)
        val item_piliang_list_status1: TextView? = helper?.getView(R.id.item_piliang_list_status1)
        val item_piliang_list_size: TextView? = helper?.getView(R.id.item_piliang_list_size)
        val item_piliang_list_size2: TextView? = helper?.getView(R.id.item_piliang_list_size2)
        val item_piliang_list_line: View? = helper?.getView(R.id.item_piliang_list_line)
        val item_piliang_list_progressbar: ProgressBar? = helper?.getView(R.id.item_piliang_list_progressbar)
        val item_piliang_list_ok_layout: LinearLayout? = helper?.getView(R.id.item_piliang_list_ok_layout)
        val item_piliang_list_caozuo: ImageView? = helper?.getView(R.id.item_piliang_list_caozuo)


        val item_piliang_list_yulan = helper?.getView<ImageView>(R.id.item_piliang_list_yulan)//预览
        val item_piliang_list_fenxiang = helper?.getView<ImageView>(R.id.item_piliang_list_fenxiang)//分享

        // Listeners are replaced on every bind, so a recycled row's buttons act on the item now
        // shown rather than the one it held before.
        item_piliang_list_yulan!!.setOnClickListener(ConvertPreviewClick(this, item))
        item_piliang_list_fenxiang!!.setOnClickListener(ConvertShareClick(this, item))


        // The progress value is written whatever the status; which statuses show or hide the bar
        // is decided further down.
        item_piliang_list_progressbar!!.progress = item?.progress!!


        //图片取消/重新转换/重新压缩
        item_piliang_list_caozuo!!.setOnClickListener(ConvertDeleteClick(this, item, helper, item_piliang_list_initlayout, item_piliang_list_startlayout, item_piliang_list_progressbar, item_piliang_list_status2, item_piliang_list_caozuo))

        // This default size text can be overwritten below when toolTitle is exactly "图片压缩".
        item_piliang_list_size!!.text = MyUtils.FormetFileSize(item?.size!!)

        // An exact match on the title, while the status wording below only checks for "压缩", so
        // another compress title gets compress wording but never the before and after sizes.
        if (activity.toolTitle == "图片压缩") {
            if (item != null && item.status == 2) {
                // A finished item (status 2) shows two labels, size2 with newSize and size with
                // the original size, each prefixed and formatted by FormetFileSize, and the
                // divider line is hidden.
                item_piliang_list_size2!!.visibility = View.VISIBLE
                item_piliang_list_line!!.visibility = View.GONE
                item_piliang_list_size2.text = "转换后：" + MyUtils.FormetFileSize(item.newSize!!)//这里需要显示转换后的文件大小
                item_piliang_list_size.text = "转换前：" + MyUtils.FormetFileSize(item.size!!)
            } else {
                // Any other status hides size2 and shows the plain original size again, undoing
                // what a recycled finished row had set.
                item_piliang_list_size2!!.visibility = View.GONE
                item_piliang_list_size.text = MyUtils.FormetFileSize(item?.size!!)
            }
        }


        // Status codes: 0 is waiting, 5 is checking, 2 is finished and -1 is failed, which use the
        // init layout. 1, 3 and 4 are in progress and use the start layout. Any other value
        // changes no status views. What only some statuses change is reset first, for a recycled
        // row.
        item_piliang_list_ok_layout!!.visibility = View.GONE
        item_piliang_list_caozuo.visibility = View.VISIBLE
        item_piliang_list_caozuo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_del))
        item_piliang_list_progressbar.visibility = View.VISIBLE
        item_piliang_list_status1!!.setTextColor(Color.parseColor("#999999"))
        // Passing null removes a left drawable that the success or failure branch may have put on
        // this recycled text view.
        MyUtils.modifyViewDrawable(item_piliang_list_status1, null, App.DrawableLeft)
        if (item?.status!! == 0) {
            //等待中
            item_piliang_list_initlayout?.visibility = View.VISIBLE
            item_piliang_list_startlayout?.visibility = View.GONE
            item_piliang_list_status1!!.text = "等待中"

        } else if (item != null && item.status == 1) {//正在上传

            item_piliang_list_initlayout?.visibility = View.GONE
            item_piliang_list_startlayout?.visibility = View.VISIBLE
            item_piliang_list_progressbar.visibility = View.VISIBLE
            item_piliang_list_status2!!.text = "正在上传"
            item_piliang_list_status2.setTextColor(Color.parseColor("#3C76F8"))
            item_piliang_list_caozuo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_del))

        } else if (item != null && item.status == 3) {//正在压缩/转换

            item_piliang_list_initlayout?.visibility = View.GONE
            item_piliang_list_startlayout?.visibility = View.VISIBLE
            item_piliang_list_startlayout?.visibility = View.VISIBLE
            // Any title containing "压缩" is worded as compression; every other title as conversion.
            if (activity.toolTitle.contains("压缩")) {
                item_piliang_list_status2!!.text = "正在压缩"
            } else {
                item_piliang_list_status2!!.text = "正在转换"
            }
            item_piliang_list_status2.setTextColor(Color.parseColor("#3C76F8"))
            item_piliang_list_caozuo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_del))

        } else if (item != null && item.status == 4) {//正在下载
            item_piliang_list_initlayout?.visibility = View.GONE
            item_piliang_list_startlayout?.visibility = View.VISIBLE
            item_piliang_list_startlayout?.visibility = View.VISIBLE
            item_piliang_list_status2!!.text = "正在下载"
            item_piliang_list_status2.setTextColor(Color.parseColor("#3C76F8"))
            item_piliang_list_caozuo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_del))
        } else if (item != null && item.status == 5) {//正在检测
            item_piliang_list_initlayout?.visibility = View.VISIBLE
            item_piliang_list_startlayout?.visibility = View.GONE
            item_piliang_list_status1!!.text = "检测中"
        } else if (item != null && item.status == 2) {//已完成
            item_piliang_list_initlayout?.visibility = View.VISIBLE
            item_piliang_list_startlayout?.visibility = View.GONE
            if (activity.toolTitle.contains("压缩")) {
                item_piliang_list_status1!!.text = "压缩成功"
            } else {
                item_piliang_list_status1!!.text = "转换成功"

            }
            // A finished row gets the success icon to the left of its text, shows the ok layout
            // and hides the action icon, so it cannot be cancelled or retried from this row.
            MyUtils.modifyViewDrawable(item_piliang_list_status1, ContextCompat.getDrawable(activity, R.drawable.piliang_zhok), App.DrawableLeft)
            item_piliang_list_ok_layout!!.visibility = View.VISIBLE
            item_piliang_list_caozuo.visibility = View.GONE

        } else if (item != null && item.status == -1) {//压缩/转换失败
            // The failure shows the init layout, hides the progress bar and recolours the text.
            item_piliang_list_initlayout?.visibility = View.VISIBLE
            item_piliang_list_startlayout?.visibility = View.GONE
            item_piliang_list_progressbar.visibility = View.GONE

            if (activity.toolTitle.contains("压缩")) {
                item_piliang_list_status1!!.text = "压缩失败"
            } else {
                item_piliang_list_status1!!.text = "转换失败"
            }
            MyUtils.modifyViewDrawable(item_piliang_list_status1, ContextCompat.getDrawable(activity, R.drawable.piliang_zhsb), App.DrawableLeft)
            item_piliang_list_status1.setTextColor(Color.parseColor("#FE0000"))
            // The action icon becomes the reset drawable; the same ConvertDeleteClick listener set
            // above stays attached to it.
            item_piliang_list_caozuo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_reset))
        }

    }

}
