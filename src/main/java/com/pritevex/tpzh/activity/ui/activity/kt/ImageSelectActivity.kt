/*
 * Picks images with PictureSelector and keeps their paths in selectList, which is also the grid
 * adapter's list, so every change is followed by notifyDataSetChanged. The tag extra fixes the
 * title, the hint and the type under which save records its outputs. The OK button checks the
 * count for that tag, then runs the bitmap work inside the click handler itself, between
 * showDialog and dismissDialog. Every output passes through save, and done reports the first or
 * only path.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils
import com.umeng.analytics.MobclickAgent

/**
 * 应用内选图页。isBackData 为真时把选中的一张图的路径(RESULT_OK, "data")交回调用方；
 * 否则按 tag 处理选中的图：NinePicture 把一张图切成 3x3 九张，Splicing 把多张图上下拼成一张，
 * 结果存入相册和本地记录，然后弹出 showZhOkDialog。
 */
class ImageSelectActivity : BaseActivity<BasePresent>() {
    var isBackData = false
    var isMultiSelect = false
    var tag = ""
    var toolTitle = ""
    var type = ""
    var selectList = mutableListOf<String>()
    var mAdapter: BaseQuickAdapter<String, BaseViewHolder>? = null
    /**
     * Request code that ties the picker launch to its result in onActivityResult.
     */
    private val selectCode = 10023

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_select)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        isBackData = intent.getBooleanExtra("isBackData", false)
        isMultiSelect = intent.getBooleanExtra("isMultiSelect", false)
        tag = intent.getStringExtra("tag") ?: ""
        when (tag) {
            "NinePicture" -> {
                toolTitle = "九宫格"
                type = "imagenine"
            }
            "Splicing" -> {
                toolTitle = "拼图"
                type = "imagesplicing"
            }
            else -> toolTitle = "选择图片"
        }
        findViewById<TextView>(R.id.activity_image_select_title).text = toolTitle
        findViewById<ImageView>(R.id.activity_image_select_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.activity_image_select_hint).text = when (tag) {
            "NinePicture" -> "选择一张图片，切成九宫格"
            "Splicing" -> "选择两张及以上图片，按顺序上下拼接"
            else -> "选择一张图片"
        }
        val rv = findViewById<RecyclerView>(R.id.activity_image_select_rv)
        rv.layoutManager = GridLayoutManager(this, 3)
        mAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_image_select, selectList) {
            override fun convert(helper: BaseViewHolder, item: String) {
                ImageLoadUtils.loadImage(item, helper.getView<ImageView>(R.id.item_image_select_image), R.drawable.image_default)
                helper.getView<View>(R.id.item_image_select_del).setOnClickListener {
                    selectList.remove(item)
                    notifyDataSetChanged()
                }
            }
        }
        rv.adapter = mAdapter
        findViewById<TextView>(R.id.activity_image_select_add).setOnClickListener { openPicker() }
        findViewById<TextView>(R.id.activity_image_select_ok).setOnClickListener { startJob() }
        // When a path is to be returned, the OK button is hidden, because onActivityResult
        // finishes on the first pick.
        if (isBackData) {
            findViewById<TextView>(R.id.activity_image_select_ok).visibility = View.GONE
        }
        // The picker opens by itself only on a fresh start, not when the activity is recreated
        // with saved state.
        if (savedInstanceState == null) {
            openPicker()
        }
    }

    private fun openPicker() {
        // Single or multiple selection follows isMultiSelect. In single mode the picker returns as
        // soon as one image is tapped.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .enableCrop(false)
                .isCamera(true)
                .previewImage(false)
                .compress(false)
                .selectionMode(if (isMultiSelect) 2 else 1)
                .isSingleDirectReturn(!isMultiSelect)
                .forResult(selectCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other requests, cancellations and empty intents are ignored.
        if (requestCode != selectCode || resultCode != Activity.RESULT_OK || data == null) return
        val picked = PictureSelector.obtainMultipleResult(data).map { it.path }
        if (picked.isEmpty()) return
        // Only the first path is handed back, even if several were picked.
        if (isBackData) {
            val intent = Intent()
            intent.putExtra("data", picked[0])
            setResult(Activity.RESULT_OK, intent)
            finish()
            return
        }
        // Single mode replaces the selection and multi mode appends, so repeated picks accumulate
        // and may repeat a path.
        if (!isMultiSelect) {
            selectList.clear()
            selectList.add(picked[0])
        } else {
            selectList.addAll(picked)
        }
        mAdapter?.notifyDataSetChanged()
    }

    private fun startJob() {
        // NinePicture needs exactly one image and Splicing at least two; a failed check shows a
        // toast and starts nothing.
        if ("NinePicture" == tag && selectList.size != 1) {
            MyToastUtils.showToast("请选择一张图片")
            return
        }
        if ("Splicing" == tag && selectList.size < 2) {
            MyToastUtils.showToast("请至少选择两张图片")
            return
        }
        showDialog()
        // Every tag other than NinePicture takes the splicing path.
        if ("NinePicture" == tag) ninePicture() else splicing()
    }

    /** Cuts the picture into 3 x 3 pieces of a third of its width and height, saved row by row. */
    private fun ninePicture() {
        val bitmap = MyUtils.loadBitmap(selectList[0], true)
        // Integer division drops the remainder. A 1000 x 601 bitmap gives 333 x 200 pieces, so its
        // rightmost pixel column and bottom row are left out.
        val w = bitmap.width / 3
        val h = bitmap.height / 3
        // A side under 3 pixels would give zero-size pieces, which createBitmap rejects, so the
        // job stops here.
        if (w == 0 || h == 0) {
            dismissDialog()
            MyToastUtils.showToast("图片太小，无法切图")
            return
        }
        var firstPath = ""
        for (row in 0 until 3) {
            for (column in 0 until 3) {
                val piece = Bitmap.createBitmap(bitmap, column * w, row * h, w, h)
                val path = save(piece)
                if (firstPath.isEmpty()) firstPath = path
                // Each piece is recycled right after save has written it.
                piece.recycle()
            }
        }
        done(firstPath)
    }

    /** Joins the pictures top to bottom, each scaled to the width of the first. */
    private fun splicing() {
        val bitmaps = selectList.map { MyUtils.loadBitmap(it, true) }
        val width = bitmaps[0].width
        // Each height keeps the picture's aspect at the common width. A 500 x 800 picture under a
        // first picture 1000 wide becomes 1600 high, and max(1, …) keeps a very flat picture at
        // least 1 pixel high.
        val heights = bitmaps.map { Math.max(1, it.height * width / it.width) }
        val result = Bitmap.createBitmap(width, heights.sum(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(Color.WHITE)
        var top = 0
        bitmaps.forEachIndexed { index, bitmap ->
            canvas.drawBitmap(bitmap, null, Rect(0, top, width, top + heights[index]), null)
            top += heights[index]
        }
        val path = save(result)
        result.recycle()
        done(path)
    }

    /** Saves into the album and the local records; returns the path. */
    private fun save(bitmap: Bitmap): String {
        // The string returned by saveBitmap is appended to getSaveImagePath() to form the full
        // path.
        val path = MyUtils.getSaveImagePath() + MyUtils.saveBitmap(this, bitmap)
        // The record id is the current time in milliseconds followed by getRandomCode(4), so
        // records saved within the same millisecond, as the nine pieces may be, do not rest on the
        // time alone.
        MyUtils.saveLocalData(System.currentTimeMillis().toString() + MyUtils.getRandomCode(4), type, path)
        MyUtils.updateGallery(this, path)
        return path
    }

    private fun done(path: String) {
        dismissDialog()
        MyToastUtils.showToast("保存成功!已保存至" + MyUtils.getSaveImagePath())
        showZhOkDialog(type, toolTitle, this, path)
    }

    /**
     * MobclickAgent needs these paired onResume and onPause calls to count the page session.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
