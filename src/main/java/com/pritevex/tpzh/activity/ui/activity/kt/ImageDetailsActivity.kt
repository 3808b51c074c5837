/*
 * Shows a horizontally paged gallery of images passed in as a JSON list under the intent extra
 * "data", with a page counter and a back button that finishes the activity. onCreate decodes the
 * list with Gson and hands it to a BaseQuickAdapter that loads each item's url into an ImageView.
 * A PagerSnapHelper makes each swipe stop on a single image. A scroll listener reads the first
 * visible position whenever the scroll state changes and rewrites the counter as that position
 * plus one over the list size.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.ImageToPdfBean
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyUtils

class ImageDetailsActivity : BaseActivity<BasePresent>() {
    var imageList: List<ImageToPdfBean> = ArrayList()

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_image_details)
        //自适应状态栏高度
        val view = findViewById<View>(R.id.layout_status_height)
        val layoutParams = view.layoutParams
        // Sizes the placeholder view to the status bar height so the content below starts under
        // the bar.
        layoutParams.height = MyUtils.getStatusBarHeight(this)


        val type = object : TypeToken<List<ImageToPdfBean>>() {}.type
        // The TypeToken keeps the element type, so Gson builds ImageToPdfBean objects for each
        // entry in the "data" JSON array.
        imageList = Gson().fromJson<MutableList<ImageToPdfBean>>(intent.getStringExtra("data"), type)

        val pageTv = findViewById<TextView>(R.id.activity_image_details_page)
        // The counter starts on the first page, for example "1/5" when five images are passed.
        pageTv.text = 1.toString() + "/" + imageList.size


        findViewById<ImageView>(R.id.activity_image_details_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        var linearLayout: LinearLayoutManager? = null
        linearLayout = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val rv = findViewById<RecyclerView>(R.id.activity_image_details_rv)
        rv.layoutManager = linearLayout

        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(findViewById(R.id.activity_image_details_rv))

        rv.adapter = object : BaseQuickAdapter<ImageToPdfBean, BaseViewHolder>(R.layout.item_image_details, imageList) {
            override fun convert(helper: BaseViewHolder?, item: ImageToPdfBean?) {
                val view = helper?.getView<ImageView>(R.id.item_image_details_image)
                ImageLoadUtils.loadImage(item?.url, view, R.drawable.image_default)
            }
        }

        findViewById<RecyclerView>(R.id.activity_image_details_rv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Positions are zero-based, so a first visible index of 2 with five images shows
                // "3/5".
                val postion = linearLayout?.findFirstVisibleItemPosition()!!
                val pageTv = findViewById<TextView>(R.id.activity_image_details_page)
                pageTv.text = (postion + 1).toString() + "/" + imageList.size
            }
        })


    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
