/*
 * Reads the result's path, tool title, filekey and type from the intent, then shows the file's
 * name, size, location and either a preview or a type icon. On first creation, an existing result
 * is saved to the local records, and an image result is also passed to updateGallery. Open and
 * share both check that the file still exists, then choose the image viewer, the document preview
 * or another app by extension. initMore offers further tools for this file; picking one hands the
 * path to FilesImageManager.goToZhuanhuan and closes this screen. onResume and onPause report the
 * page to Umeng analytics.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.ImageTextBean
import com.pritevex.tpzh.manager.FilesImageManager
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils
import com.umeng.analytics.MobclickAgent

import java.io.File
import java.util.Locale

/**
 * 转换结果页：显示生成的文件，可打开、分享，并列出可对它继续使用的功能。
 * Extras: path (local result), title, down (server link, "" for local), filekey, type.
 */
class ConvertSuccessActivity : BaseActivity<BasePresent>() {
    var path = ""
    var toolTitle = ""
    var down = ""
    var filekey = ""
    var type = ""

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_convert_success)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        path = intent.getStringExtra("path") ?: ""
        toolTitle = intent.getStringExtra("title") ?: ""
        down = intent.getStringExtra("down") ?: ""
        filekey = intent.getStringExtra("filekey") ?: ""
        type = intent.getStringExtra("type") ?: ""
        val file = File(path)
        // The result goes into the local records once, so the 文件 tab lists it.
        if (savedInstanceState == null && file.exists()) {
            MyUtils.saveLocalData(filekey, type, path)
            if (isImage()) {
                MyUtils.updateGallery(this, path)
            }
        }

        findViewById<TextView>(R.id.activity_convert_success_title).text = toolTitle
        findViewById<ImageView>(R.id.activity_convert_success_back).setOnClickListener { finish() }
        // Any title containing 压缩 shows 压缩成功, e.g. 图片压缩; every other title shows 转换成功.
        findViewById<TextView>(R.id.activity_convert_success_hint).text = if (toolTitle.contains("压缩")) "压缩成功" else "转换成功"
        findViewById<TextView>(R.id.activity_convert_success_name).text = file.name
        findViewById<TextView>(R.id.activity_convert_success_size).text = MyUtils.FormetFileSize(file.length())
        findViewById<TextView>(R.id.activity_convert_success_path).text = "保存位置：" + path
        val image = findViewById<ImageView>(R.id.activity_convert_success_image)
        // Images flagged by isImageDefault get the type icon instead of a thumbnail, the same rule
        // openFile uses to refuse a preview.
        if (isImage() && !FilesImageManager.getInstance().isImageDefault(path)) {
            ImageLoadUtils.loadImage(path, image, R.drawable.image_default)
        } else {
            image.setImageDrawable(FilesImageManager.getInstance().getFileImage(this, MyUtils.getFileType(path), 2))
        }
        findViewById<TextView>(R.id.activity_convert_success_open).setOnClickListener { openFile() }
        findViewById<TextView>(R.id.activity_convert_success_share).setOnClickListener { shareFile() }
        initMore()
    }

    private fun isImage(): Boolean {
        val fileType = MyUtils.getFileType(path)
        // The upper-cased extension must occur somewhere in the upper-cased
        // FilesImageManager.image, and an empty extension never counts.
        return fileType.isNotEmpty() && FilesImageManager.image.uppercase(Locale.getDefault()).contains(fileType.uppercase(Locale.getDefault()))
    }

    /** The other tools for this file (FilesImageManager.getImageTextList); hidden when there are none. */
    private fun initMore() {
        // The list depends on both the tool just used and the file's path, and an empty list hides
        // the whole section.
        val list = FilesImageManager.getInstance().getImageTextList(toolTitle, path)
        val layout = findViewById<View>(R.id.activity_convert_success_more_layout)
        if (list.isEmpty()) {
            layout.visibility = View.GONE
            return
        }
        layout.visibility = View.VISIBLE
        val rv = findViewById<RecyclerView>(R.id.activity_convert_success_rv)
        // Four tools per row.
        rv.layoutManager = GridLayoutManager(this, 4)
        rv.adapter = object : BaseQuickAdapter<ImageTextBean, BaseViewHolder>(R.layout.item_convert_success_tool, list) {
            override fun convert(helper: BaseViewHolder, item: ImageTextBean) {
                helper.setText(R.id.item_convert_success_tool_text, item.title)
                helper.setImageResource(R.id.item_convert_success_tool_image, item.url)
                helper.itemView.setOnClickListener {
                    // The file is checked again on every click, because it can be removed after
                    // this screen opened.
                    if (!File(path).exists()) {
                        MyToastUtils.showToast("本地文件不存在!")
                        return@setOnClickListener
                    }
                    FilesImageManager.getInstance().goToZhuanhuan(this@ConvertSuccessActivity, item.title, "", path)
                    // Finishing means that going back from the next tool does not return to this
                    // result page.
                    finish()
                }
            }
        }
    }

    private fun fileUri(file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
    }

    /** Images in the viewer, documents in the document preview, anything else in another app. */
    private fun openFile() {
        val file = File(path)
        if (!file.exists()) {
            MyToastUtils.showToast("本地文件不存在!")
            return
        }
        val fileType = MyUtils.getFileType(path)
        if (isImage()) {
            if (FilesImageManager.getInstance().isImageDefault(path)) {
                MyToastUtils.showToast("该文件不支持预览!")
                return
            }
            val intent = Intent(this, ImageDetailsActivity::class.java)
            // ImageDetailsActivity gets a JSON list with one entry, e.g. [{"url":"/…/a.jpg"}].
            intent.putExtra("data", Gson().toJson(listOf(mapOf("url" to path))))
            startActivity(intent)
        } else if (fileType.isNotEmpty() && FilesImageManager.getInstance().isYulanType(fileType)) {
            val intent = Intent(this, TbsWebviewActivity::class.java)
            intent.putExtra("path", path)
            intent.putExtra("password", "")
            intent.putExtra("title", "文件预览")
            startActivity(intent)
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            // getType gives the MIME type from the path. Read permission is granted so the other
            // app can open the content URI.
            intent.setDataAndType(fileUri(file), FilesImageManager.getInstance().getType(path))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // Reached when no installed app accepts this MIME type.
                MyToastUtils.showToast("没有可以打开此文件的应用")
            }
        }
    }

    private fun shareFile() {
        val file = File(path)
        if (!file.exists()) {
            MyToastUtils.showToast("本地文件不存在!")
            return
        }
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri(file))
        shareIntent.type = FilesImageManager.getInstance().getType(path)
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(shareIntent, "分享" + file.name + "到"))
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause so Umeng can measure the time spent on this page.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
