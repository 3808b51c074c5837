/*
 * Batch resize: every image is scaled to one typed width and height, then saved to the album and
 * to the local records. Images arrive as JSON in the "data" extra or from the picker (addImage).
 * They are kept in imageList, which always ends with a path-less add tile, and events from
 * ImageSizePiLiangAdapter delete entries or open the picker. readSize checks the two fields and
 * writes afterWidth/afterHeight, which the preview button, addImage and the save thread all read.
 * getZhuanHuan therefore runs only after a successful readSize.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.pritevex.tpzh.R
import com.pritevex.tpzh.adapter.ImageSizePiLiangAdapter
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.bean.FileInForListBean
import com.pritevex.tpzh.event.ImageToPdfEvent
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 批量修改尺寸：所有图片改成同一宽高，逐张保存到相册和本地记录，然后 showZhOkDialog。
 * 网格(ImageSizePiLiangAdapter)显示原尺寸和修改后的尺寸，最后一项是添加按钮。
 */
class ImageSizePiLiangActivity : BaseActivity<BasePresent>() {
    var toolTitle = ""
    /**
     * Record type passed to saveLocalData for every saved image and to showZhOkDialog.
     */
    var type = "imagesize"
    /**
     * Entries with a null path are add tiles; only the trailing one is ever added, and the del
     * guard and addImage's insert index keep it last.
     */
    var imageList = mutableListOf<FileInForListBean>()
    var mAdapter: ImageSizePiLiangAdapter? = null
    /**
     * afterWidth and afterHeight stay 0 until readSize succeeds; addImage treats 0 as "keep the
     * original size" for its preview values.
     */
    var afterWidth = 0
    var afterHeight = 0
    /**
     * Request code that ties the picker result in onActivityResult to the add tap.
     */
    private val addCode = 204

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_size_piliang)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        toolTitle = intent.getStringExtra("title") ?: "批量修改尺寸"
        // A missing "data" extra makes Gson return null, so the safe call below just adds nothing.
        val picked: List<FileInForBean>? = Gson().fromJson(intent.getStringExtra("data"), ImageToPdfTurnsType().type)
        // These run before the add tile exists, so addImage inserts at the end of a list that has
        // no tile yet.
        picked?.forEach { addImage(it.path) }
        // 最后一项为添加按钮
        imageList.add(FileInForListBean())
        findViewById<TextView>(R.id.activity_image_size_piliang_title).text = toolTitle
        findViewById<ImageView>(R.id.activity_image_size_piliang_back).setOnClickListener { finish() }
        val rv = findViewById<RecyclerView>(R.id.activity_image_size_piliang_rv)
        rv.layoutManager = GridLayoutManager(this, 3)
        mAdapter = ImageSizePiLiangAdapter(this, imageList)
        rv.adapter = mAdapter

        findViewById<TextView>(R.id.activity_image_size_piliang_sure).setOnClickListener {
            // Only previews the target size on each real image and resets status to 0; nothing is
            // resized here.
            if (readSize()) {
                imageList.forEach {
                    if (it.path != null) {
                        it.afterWidth = afterWidth
                        it.afterHeight = afterHeight
                        it.status = 0
                    }
                }
                mAdapter?.notifyDataSetChanged()
            }
        }
        findViewById<TextView>(R.id.activity_image_size_piliang_save).setOnClickListener {
            // A size under 2 means the list holds only the add tile.
            if (imageList.size < 2) {
                MyToastUtils.showToast("请先选择图片!")
                return@setOnClickListener
            }
            // readSize must run first so the worker thread reads fresh afterWidth/afterHeight
            // values.
            if (!readSize()) return@setOnClickListener
            showDialog()
            getZhuanHuan()
        }
    }

    /**
     * Reads only the image bounds (inJustDecodeBounds), so no pixels are loaded while adding.
     */
    private fun addImage(path: String?) {
        if (path == null) return
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        val bean = FileInForListBean()
        bean.path = path
        bean.originalWidth = options.outWidth
        bean.originalHeight = options.outHeight
        bean.afterWidth = if (afterWidth > 0) afterWidth else options.outWidth
        bean.afterHeight = if (afterHeight > 0) afterHeight else options.outHeight
        // The insert index skips the trailing add tile. For example, [A, add] has size 2 minus 1
        // gives index 1, so the list becomes [A, B, add]. On an empty list the index is 0.
        imageList.add(Math.max(0, imageList.size - (if (imageList.isNotEmpty() && imageList.last().path == null) 1 else 0)), bean)
    }

    /** Reads the width and height fields; shows a hint and returns false when they are not usable. */
    private fun readSize(): Boolean {
        val width = findViewById<EditText>(R.id.activity_image_size_piliang_width).text.toString()
        val height = findViewById<EditText>(R.id.activity_image_size_piliang_height).text.toString()
        if (width.isEmpty() || height.isEmpty()) {
            Toast.makeText(this, "请输入宽高", Toast.LENGTH_SHORT).show()
            return false
        }
        // Non-numeric text becomes 0 and is rejected by the next check, e.g. "12a" → 0.
        val w = width.toIntOrNull() ?: 0
        val h = height.toIntOrNull() ?: 0
        if (w <= 0 || h <= 0) {
            Toast.makeText(this, "请输入有效宽高", Toast.LENGTH_SHORT).show()
            return false
        }
        // The upper bound caps each side at 4000 px; the fields change only after all checks pass.
        if (w > 4000 || h > 4000) {
            MyToastUtils.showToast("宽高不能超过4000")
            return false
        }
        afterWidth = w
        afterHeight = h
        return true
    }

    /** Resizes and saves the images one after another on a worker thread, showing each row's state. */
    fun getZhuanHuan() {
        // filter builds a new list on the UI thread, so later deletes or adds do not change which
        // beans the loop visits. The beans themselves are still shared with the adapter.
        val items = imageList.filter { it.path != null }
        Thread(Runnable {
            var lastPath = ""
            for (bean in items) {
                runOnUiThread {
                    // status 1 with jindu 50 marks a row as in progress; status 2 with jindu 100
                    // marks it done.
                    bean.status = 1
                    bean.jindu = 50
                    mAdapter?.notifyDataSetChanged()
                }
                val bm = MyUtils.loadBitmap(bean.path, true)
                // Scales to exactly afterWidth × afterHeight without keeping the aspect ratio;
                // e.g. 3000×2000 to 500×500 squeezes the width.
                val scaled = Bitmap.createScaledBitmap(bm, afterWidth, afterHeight, true)
                val path = MyUtils.getSaveImagePath() + MyUtils.saveBitmap(this, scaled)
                // The record key is the current millis plus a 4-character random code.
                MyUtils.saveLocalData(System.currentTimeMillis().toString() + MyUtils.getRandomCode(4), type, path)
                MyUtils.updateGallery(this, path)
                // Only the last saved path goes to showZhOkDialog after the loop.
                lastPath = path
                bean.afterWidth = afterWidth
                bean.afterHeight = afterHeight
                runOnUiThread {
                    bean.status = 2
                    bean.jindu = 100
                    mAdapter?.notifyDataSetChanged()
                }
            }
            // Runs once, after every image is saved, to close the progress dialog and report.
            runOnUiThread {
                dismissDialog()
                MyToastUtils.showToast("保存成功!已保存至" + MyUtils.getSaveImagePath())
                showZhOkDialog(type, toolTitle, this, lastPath)
            }
        }).start()
    }

    /** Delete ("del", position) and add ("add", -1) taps of ImageSizePiLiangAdapter. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun imageToPdfEvent(event: ImageToPdfEvent) {
        if (event.type == "del") {
            // The upper bound is size - 1, so the trailing add tile can never be removed.
            if (event.pos >= 0 && event.pos < imageList.size - 1) {
                imageList.removeAt(event.pos)
                mAdapter?.notifyDataSetChanged()
            }
        } else if (event.type == "add") {
            // Multi-selection (selectionMode 2) with the camera allowed; the result comes back
            // under addCode.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .enableCrop(false)
                    .isCamera(true)
                    .previewImage(false)
                    .compress(false)
                    .selectionMode(2)
                    .selectionPicType(toolTitle)
                    .forResult(addCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == addCode && resultCode == RESULT_OK && data != null) {
            // Each picked image goes before the add tile and takes the current target size if
            // readSize has already set one.
            PictureSelector.obtainMultipleResult(data).forEach { addImage(it.path) }
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // Umeng page statistics; onResume and onPause must stay paired.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
