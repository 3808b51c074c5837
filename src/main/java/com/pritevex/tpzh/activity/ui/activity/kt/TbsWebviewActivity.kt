/*
 * Opens a local file named by intent extras and fills one content area. A missing file gets a
 * notice, a PDF goes to showPdf, an image is added as an ImageView, .txt and .html are shown as
 * raw text, and anything else as name and size. showPdf renders on a worker thread and posts the
 * pages or the text back to the UI thread. After the preview, tool tiles for the same path and
 * password are built from FilesImageManager, and each tile's index selects the tool to launch.
 * receivedPath stands apart: it resolves an incoming view or share intent to a local path.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.manager.FilesImageManager
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyUtils
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer
import com.tom_roush.pdfbox.text.PDFTextStripper

import java.io.File

/**
 * Plain preview of a file (extras "path", "password", "title"): the pages of a PDF (its text when
 * the pages cannot be drawn), a text file as text, an image as an image, anything else by name and
 * size. Below it, the other tools for this file (FilesImageManager.getImageTextList), which open
 * through FilesImageManager.goToZhuanhuan.
 */
class TbsWebviewActivity : BaseActivity<BasePresent>() {
    /**
     * Read from the intent in onCreate before anything uses it; showPdf reads it again on its
     * worker thread, and the tool tiles pass it on.
     */
    var path = ""
    /**
     * Empty when the extra is absent; given to PDDocument.load and to every tool the tiles open.
     */
    var password = ""
    var toolTitle = ""

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tbs_webview)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        path = intent.getStringExtra("path") ?: ""
        password = intent.getStringExtra("password") ?: ""
        toolTitle = intent.getStringExtra("title") ?: ""
        val file = File(path)
        // Falls back to the tool title when the path has no file name, as when the extra was
        // missing.
        findViewById<TextView>(R.id.doc_title_text).text = if (file.name.isEmpty()) toolTitle else file.name
        findViewById<View>(R.id.doc_title_back).setOnClickListener { finish() }
        // Lowercased so that names such as "PDF" or "Txt" match the comparisons below.
        val ext = MyUtils.getFileType(path).lowercase()
        val text = findViewById<TextView>(R.id.activity_tbs_webview_text)
        // Branch order matters: the existence check comes first, so no later branch reads a
        // missing file.
        when {
            !file.isFile -> text.text = "文件不存在"
            ext == "pdf" -> showPdf()
            // The extension gets a leading dot and is matched whole against the "/"-separated
            // list, so "png" matches only an entry ".png"; the empty check keeps a file without an
            // extension out.
            ext.isNotEmpty() && FilesImageManager.image.split("/").contains(".$ext") -> {
                val image = ImageView(this)
                image.adjustViewBounds = true
                findViewById<LinearLayout>(R.id.activity_tbs_webview_content).addView(image)
                ImageLoadUtils.loadImage(path, image, R.drawable.image_default)
            }
            // The whole file is read, then only its first 500000 characters are shown; HTML
            // appears as source, not rendered.
            ext == "txt" || ext == "html" -> text.text = file.readText().take(500000)
            else -> text.text = file.name + "\n" + MyUtils.FormetFileSize(file.length())
        }
        val tools = FilesImageManager.getInstance().getImageTextList(toolTitle, path)
        // Titles and URLs go as parallel lists, and the callback gets the tapped index, which
        // picks the same entry in tools.
        FileListActivity.addTiles(this, findViewById(R.id.activity_tbs_webview_tools), tools.map { it.title }, tools.map { it.url }) {
            FilesImageManager.getInstance().goToZhuanhuan(this, tools[it].title, password, path)
        }
    }

    /** Draws up to 20 pages on a worker thread; the text is shown when no page could be drawn. */
    private fun showPdf() {
        // The dialog stays up until the UI-thread block at the end of the worker runs.
        showDialog()
        Thread(Runnable {
            val pages = mutableListOf<Bitmap>()
            var text = ""
            try {
                // PDFBox's Android port needs its resource loader set up before a document is
                // loaded; this runs on every call.
                PDFBoxResourceLoader.init(applicationContext)
                // use closes the document once rendering and text extraction finish or throw.
                PDDocument.load(File(path), password).use { doc ->
                    try {
                        val renderer = PDFRenderer(doc)
                        // At most 20 pages at scale 1: a 35-page file yields pages 0 to 19, and a
                        // 3-page file yields all three.
                        for (i in 0 until Math.min(doc.numberOfPages, 20)) pages.add(renderer.renderImage(i, 1f))
                    } catch (e: Throwable) {
                        // Any failure, even an OutOfMemoryError on a later page, drops every page
                        // drawn so far, so the result is either all the pages or none.
                        pages.clear()
                    }
                    // Also taken for a document with zero pages.
                    if (pages.isEmpty()) text = PDFTextStripper().getText(doc)
                }
            } catch (e: Exception) {
                // Only exceptions whose message contains "password" get the wrong-password notice;
                // a null message becomes "null" and gets the generic one.
                text = if (e.message.toString().contains("password")) "文档已加密,密码错误" else "无法打开该文档"
            }
            // Views may only be touched on the UI thread; the pages and text are read there after
            // the worker is done with them.
            runOnUiThread {
                dismissDialog()
                val content = findViewById<LinearLayout>(R.id.activity_tbs_webview_content)
                for (page in pages) {
                    val image = ImageView(this)
                    image.adjustViewBounds = true
                    image.setImageBitmap(page)
                    content.addView(image)
                }
                // Set even when pages were drawn, in which case the text is empty.
                findViewById<TextView>(R.id.activity_tbs_webview_text).text = text
            }
        }).start()
    }

    companion object {
        /**
         * The file another app handed over (ACTION_VIEW data or ACTION_SEND stream), copied into
         * App.APP_DOWN_PATH when it is not a plain file; null when the intent carries none.
         */
        @JvmStatic
        fun receivedPath(context: Context, intent: Intent?): String? {
            // A share intent carries its file in EXTRA_STREAM and a view intent in its data; a
            // null intent or a missing Uri returns null.
            val uri: Uri = (if (intent?.action == Intent.ACTION_SEND) intent?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) else intent?.data)
                ?: return null
            // A file Uri already names a local path, so nothing is copied.
            if (uri.scheme == "file") return uri.path
            return try {
                // Used when the provider reports no display name.
                var name = "file" + System.currentTimeMillis()
                context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                    // File(...).name keeps only the last path segment, so a display name with
                    // slashes still lands directly in App.APP_DOWN_PATH.
                    if (it.moveToFirst() && !it.getString(0).isNullOrEmpty()) name = File(it.getString(0)).name
                }
                File(App.APP_DOWN_PATH).mkdirs()
                val out = File(App.APP_DOWN_PATH, name)
                // A null stream fails the !! and ends in the catch below; an earlier copy with the
                // same name is overwritten.
                context.contentResolver.openInputStream(uri)!!.use { input -> out.outputStream().use { input.copyTo(it) } }
                out.absolutePath
            } catch (e: Exception) {
                // Any failure to query, create or copy yields null, the same as an intent with no
                // file.
                null
            }
        }
    }
}
