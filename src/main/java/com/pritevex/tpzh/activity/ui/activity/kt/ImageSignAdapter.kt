/*
 * Binds ZiTiBean rows for ImageSignActivity. Each row shows an image and a name, and a highlighted
 * background when selected. It also shows a download icon unless it is the first row or has
 * already been downloaded. Tapping a row that is not downloaded passes its position and bean to
 * the activity's showhintDialog. Tapping a downloaded row makes it the only selected entry in
 * activity.ztBeanList, updates the activity's selected file path and the dragged text's typeface,
 * and then refreshes the whole list.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.graphics.Typeface
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.bean.ZiTiBean

class ImageSignAdapter(private val activity: ImageSignActivity, layoutResId: Int, data: List<ZiTiBean>) : BaseQuickAdapter<ZiTiBean, BaseViewHolder>(layoutResId, data) {


    override fun convert(helper: BaseViewHolder?, item: ZiTiBean?) {
        val relativeLayout = helper?.getView<RelativeLayout>(R.id.item_zt_list_image_bg)
        val downImageView = helper?.getView<ImageView>(R.id.item_zt_list_down_image)
        val imageView = helper?.getView<ImageView>(R.id.item_zt_list_image)
        val textView = helper?.getView<TextView>(R.id.item_zt_list_text)
        imageView!!.setImageDrawable(ActivityCompat.getDrawable(activity, item!!.imageId))
        textView!!.text = item.name

        if (item.isSelect)
            relativeLayout!!.background = ActivityCompat.getDrawable(activity, R.drawable.btn_ff305c_bk_5)
        else
            relativeLayout!!.background = ActivityCompat.getDrawable(activity, R.drawable.btn_f5f5f5_bg_5)

        // Row 0 hides the download icon in the same way as rows that are already downloaded.
        if ((helper != null && helper.layoutPosition == 0) || item.isDown)
            downImageView!!.visibility = View.GONE
        else
            downImageView!!.visibility = View.VISIBLE

        helper?.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!item.isDown) {
                    activity.showhintDialog(helper!!.layoutPosition, item)
                } else {
                    for ((i, ztBean) in activity.ztBeanList.withIndex())
                        // Selection is exclusive: every bean in the activity's list is reset, and
                        // only the tapped position ends up selected.
                        ztBean.isSelect = (helper != null && i == helper.layoutPosition)

                    if (helper!!.layoutPosition != 0) {
                        // The path is ZT_DOWN_PATH followed by the bean's name and endName, and it
                        // is then passed to modifyZiTi.
                        activity.selectZtFilePath = App.ZT_DOWN_PATH + item.name + item.endName
                        activity.modifyZiTi(activity.selectZtFilePath)
                    } else {
                        // Row 0 clears the selected path and puts Typeface.DEFAULT back on the
                        // dragged text view when one exists.
                        activity.selectZtFilePath = ""
                        if (activity.myTextTuoDongView != null) {
                            val textView = activity.myTextTuoDongView
                            if (textView != null) {
                                if (textView.textView != null)
                                    textView.textView.typeface = Typeface.DEFAULT
                            }
                        }
                    }

                    val rv = activity.findViewById<RecyclerView>(R.id.activity_image_sign_wz_zt_rv)
                    // Defer the refresh while the list is still laying out
                    if (rv?.isComputingLayout!!) {
                        rv?.post(object : Runnable {
                            override fun run() {
                                val adapter = this@ImageSignAdapter
                                adapter.notifyDataSetChanged()
                            }
                        })
                    } else {
                        // When no layout pass is running, the list refreshes immediately so the
                        // new selection backgrounds appear.
                        this@ImageSignAdapter.notifyDataSetChanged()
                    }
                }
            }
        })


    }


}
