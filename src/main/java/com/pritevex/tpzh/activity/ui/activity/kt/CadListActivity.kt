/*
 * Builds a list of files from the "path" extra and shows each one with a thumbnail or type icon,
 * its size, an open action and a share action. listFiles decides what the list holds: a zip is
 * unpacked first into a folder named after it, a folder is walked at every depth, and a single
 * file is listed alone. Opening chooses the image dialog, the document viewer or another app by
 * extension. Opening and sharing both get their URI from getUri. An empty list shows the no-file
 * view instead.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.manager.FilesImageManager
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils

import kotlinx.android.synthetic.main.activity_cad_list.*

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

/**
 * A CAD result from the 文件 tab ("path"): a drawing, or a folder / zip of the pages a CAD
 * conversion produced (unpacked once under App.APP_ZIP_PATH). Each file can be opened and shared.
 */
class CadListActivity : BaseActivity<BasePresent>() {
    var path = ""
    var fileList: MutableList<File> = mutableListOf()

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cad_list)
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        path = intent.getStringExtra("path") ?: ""
        activity_cad_list_title.text = File(path).name
        activity_cad_list_back.setOnClickListener { finish() }
        fileList = listFiles(File(path))
        activity_cad_list_nofile.visibility = if (fileList.isEmpty()) View.VISIBLE else View.GONE
        activity_cad_list_rv.layoutManager = LinearLayoutManager(this)
        activity_cad_list_rv.adapter = object : BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_cad_list, fileList) {
            // The adapter's Java signature allows nulls, so a missing holder or item leaves the
            // row unbound.
            override fun convert(helper: BaseViewHolder?, item: File?) {
                if (helper == null || item == null) return
                helper.setText(R.id.item_cad_list_name, item.name)
                helper.setText(R.id.item_cad_list_size, MyUtils.FormetFileSize(item.length()))
                val image = helper.getView<ImageView>(R.id.item_cad_list_image)
                // Pictures use their own content as the thumbnail and other files use the type
                // icon; cad2 is the placeholder in both cases.
                if (isImage(item)) {
                    ImageLoadUtils.loadImage(item.path, image, R.drawable.cad2)
                } else {
                    ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(this@CadListActivity, MyUtils.getFileType(item.name), 1), image, R.drawable.cad2)
                }
                helper.itemView.setOnClickListener { openFile(item) }
                helper.getView<View>(R.id.item_cad_list_share).setOnClickListener { shareFile(item) }
            }
        }
    }

    fun listFiles(file: File): MutableList<File> {
        var dir = file
        // Example: /x/pages.zip unpacks to APP_ZIP_PATH/pages. Unpacking runs only while that
        // folder is missing, so opening the zip again reuses the files already there.
        if (file.isFile && MyUtils.getFileType(file.name).equals("zip", true)) {
            dir = File(App.APP_ZIP_PATH, file.name.substringBeforeLast("."))
            if (!dir.exists()) unZip(file, dir)
        }
        // Lists every file under the folder at any depth, with the folders themselves left out.
        // The list is sorted by full path so the order is the same each time.
        if (dir.isDirectory) return dir.walk().filter { it.isFile }.sortedBy { it.path }.toMutableList()
        // A lone file is listed as itself, and a path that does not exist gives an empty list.
        return if (dir.exists()) mutableListOf(dir) else mutableListOf()
    }

    fun unZip(zip: File, dir: File) {
        try {
            ZipInputStream(FileInputStream(zip)).use { zis ->
                var entry = zis.nextEntry
                while (entry != null) {
                    // Example: an entry named "../a.txt" resolves to the parent of dir and fails
                    // the prefix check, while "p1/a.png" resolves to dir/p1/a.png and is written.
                    val out = File(dir, entry.name)
                    // Entries that would land outside dir are skipped.
                    if (out.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
                        if (entry.isDirectory) {
                            out.mkdirs()
                        } else {
                            // Parent folders are created as needed, because a zip need not list a
                            // directory entry before the files inside it.
                            out.parentFile?.mkdirs()
                            FileOutputStream(out).use { zis.copyTo(it) }
                        }
                    }
                    entry = zis.nextEntry
                }
            }
        } catch (e: Exception) {
            // Any read or write error ends the unpacking, and files written before the error stay
            // in dir.
            MyToastUtils.showToast("解压失败!")
        }
    }

    fun isImage(file: File): Boolean {
        val type = MyUtils.getFileType(file.name).toUpperCase()
        // The dot in ".$type" ties the match to the start of an extension, so "PG" does not match
        // inside ".JPG". Files flagged by isImageDefault are treated as non-images.
        return type.isNotEmpty() && FilesImageManager.image.toUpperCase().contains(".$type") && !FilesImageManager.getInstance().isImageDefault(file.name)
    }

    /**
     * Pictures open in the big-image dialog, PDFs in the document viewer, drawings in another app.
     */
    fun openFile(file: File) {
        if (isImage(file)) {
            showBigImageDialog(file.path)
        } else if (MyUtils.getFileType(file.name).equals("pdf", true)) {
            val intent = Intent(this, TbsWebviewActivity::class.java)
            intent.putExtra("path", file.path)
            intent.putExtra("password", "")
            intent.putExtra("title", "文件预览")
            startActivity(intent)
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(getUri(file), FilesImageManager.getInstance().getType(file.name))
            // Grants the receiving app read access to the URI from getUri, which it needs in order
            // to open a content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                startActivity(intent)
            } catch (e: Exception) {
                // Reached when no installed activity accepts this MIME type.
                MyToastUtils.showToast("没有可以打开该文件的应用!")
            }
        }
    }

    fun shareFile(file: File) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_STREAM, getUri(file))
        intent.type = FilesImageManager.getInstance().getType(file.name)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, "分享" + file.name + "到"))
    }

    fun getUri(file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(this, "$packageName.fileprovider", file) else Uri.fromFile(file)
    }
}
