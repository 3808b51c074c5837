/*
 * Staging page shared by image-to-PDF, format conversion and compression. The title decides the
 * record type and which option panel initOptions shows. fileInForBean holds the picked images plus
 * a trailing add tile; adapter events delete or add entries, and ImageItemHelperCallback drives
 * drag reordering. For PDF, createPdf writes the file off the main thread, and pdfHandler finishes
 * on the main thread: it records the file and opens ConvertSuccessActivity.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.blankj.utilcode.util.EncryptUtils
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.adapter.ImageToPdfAdapter
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.event.ImageToPdfEvent
import com.pritevex.tpzh.utils.MyLogUtils
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory
import com.umeng.analytics.MobclickAgent


import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 图片暂存页：图片转PDF、图片格式转换(JPG转PNG/GIF转图片/WEBP转图片)、图片压缩共用。
 * 网格里是选中的图片，最后一项是添加按钮；长按拖动排序。开始按钮(ImageToPdfClickListener)
 * 对图片转PDF在本机生成PDF，其余交给PiLiangActivity逐张处理。
 */
class ImageToPdfActivity : BaseActivity<BasePresent>() {
    /** The picked images; the last entry is the add tile. */
    var fileInForBean: MutableList<FileInForBean>? = null
    /**
     * Title from the intent; it selects type, the visible options and the picker's camera and GIF
     * settings.
     */
    var toolTitle = ""
    var type = ""
    /**
     * Target format chosen in the format panel; the png button is checked on start, so it defaults
     * to "png".
     */
    var geshi = "png"
    /**
     * Becomes "/img/img2icon" only when the icon format is chosen.
     */
    var endPathGeShi = "/img/img2img"
    /** JPEG quality used by 图片压缩. */
    var size = "70"
    var mAdapter: ImageToPdfAdapter? = null
    var fromPos = 0
    var toPos: Int? = 0
    var nowView: View? = null
    var rvContent = false
    var isStartTuo = false
    /**
     * Position set by setPos and scrolled to.
     */
    private var nowPos = 0
    /**
     * Request code that matches picker results in onActivityResult.
     */
    private val addCode = 188

    /** what == 1 arrives when createPdf finished; obj is the file name under App.APP_DOWN_PATH. */
    private val pdfHandler: Handler = object : Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the activity, so
        // this runs on the main thread.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                dismissDialog()
                val filename = msg.obj as String
                val path = App.APP_DOWN_PATH + filename
                // File.length() is 0 both for an empty file and a missing one. A PDF with no pages
                // is never saved, so that case ends in the failure toast.
                if (File(path).length() > 0) {
                    // The record key is the lowercase MD5 hex of the IMEI, the file name, the
                    // current millis and 10 random characters.
                    val key = EncryptUtils.encryptMD5ToString(mApp.imei + filename + System.currentTimeMillis().toString()
                            + MyUtils.getRandomCode(10)).lowercase(Locale.getDefault())
                    createFileRecord(mApp, key, filename, "local", type, File(path).length())
                    val intent = Intent(this@ImageToPdfActivity, ConvertSuccessActivity::class.java)
                    intent.putExtra("path", path)
                    intent.putExtra("title", toolTitle)
                    intent.putExtra("down", "")
                    intent.putExtra("filekey", key)
                    intent.putExtra("type", type)
                    startActivity(intent)
                    // finish removes this page, so Back from the success page does not return
                    // here.
                    finish()
                } else {
                    MyToastUtils.showToast("转换失败!")
                }
            }
        }
    }

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    /**
     * Exposes pdfHandler so code off the main thread can post the what == 1 message after
     * createPdf.
     */
    fun getHandler(): Handler {
        return pdfHandler
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_to_pdf)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        toolTitle = intent.getStringExtra("title") ?: ""
        val picked: List<FileInForBean>? = Gson().fromJson(intent.getStringExtra("data"), ImageToPdfTurnsType().type)
        // A missing "data" extra gives an empty list, so the list still ends up holding just the
        // add tile.
        fileInForBean = (picked ?: listOf()).toMutableList()
        // 最后一项为添加按钮
        fileInForBean!!.add(FileInForBean())
        // 图片转PDF → imagetopdf, 图片压缩 → imagecompress; any other title counts as a format
        // conversion.
        type = when (toolTitle) {
            "图片转PDF" -> "imagetopdf"
            "图片压缩" -> "imagecompress"
            else -> "imagegeshi"
        }
        findViewById<TextView>(R.id.activity_image_to_pdf_title).text = toolTitle
        findViewById<ImageView>(R.id.activity_image_to_pdf_back).setOnClickListener { finish() }
        initOptions()

        val rv = findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv)
        rv.layoutManager = GridLayoutManager(this, 3)
        mAdapter = ImageToPdfAdapter(this, fileInForBean)
        rv.adapter = mAdapter
        // Attaches drag reordering; the order it leaves in fileInForBean is the page order
        // createPdf uses.
        ItemTouchHelper(ImageToPdfItemHelperCallback(this)).attachToRecyclerView(rv)
        findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).setOnClickListener(ImageToPdfClickListener(this))
    }

    /** Shows the file name field, the target formats or the compression levels, by title. */
    private fun initOptions() {
        val nameLayout = findViewById<View>(R.id.activity_image_to_pdf_name_layout)
        val geshiLayout = findViewById<View>(R.id.activity_image_to_pdf_geshi_layout)
        val yasuoLayout = findViewById<View>(R.id.activity_image_to_pdf_yasuo_layout)
        // All three panels are hidden first, so exactly one becomes visible below.
        nameLayout.visibility = View.GONE
        geshiLayout.visibility = View.GONE
        yasuoLayout.visibility = View.GONE
        when (toolTitle) {
            "图片转PDF" -> {
                nameLayout.visibility = View.VISIBLE
                val name = findViewById<EditText>(R.id.activity_image_to_pdf_name)
                // The default name is set before the filter, which only lets single letters or
                // Chinese characters be typed.
                name.setText("图片转PDF" + SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date()))
                // setText runs before the filters are installed, so the generated default name is
                // not checked by them.
                name.filters = arrayOf(ImageToPdfTypeFilter, InputFilter.LengthFilter(50))
            }
            "图片压缩" -> {
                yasuoLayout.visibility = View.VISIBLE
                // The listener is set before the mid button is checked, so checking it fires the
                // listener and sets size to "70".
                findViewById<RadioGroup>(R.id.activity_image_to_pdf_yasuo).setOnCheckedChangeListener { _, checkedId ->
                    when (checkedId) {
                        R.id.activity_image_to_pdf_yasuo_low -> size = "85"
                        R.id.activity_image_to_pdf_yasuo_mid -> size = "70"
                        R.id.activity_image_to_pdf_yasuo_high -> size = "40"
                    }
                }
                findViewById<RadioButton>(R.id.activity_image_to_pdf_yasuo_mid).isChecked = true
            }
            else -> {
                geshiLayout.visibility = View.VISIBLE
                val group = findViewById<RadioGroup>(R.id.activity_image_to_pdf_geshi)
                group.setOnCheckedChangeListener { _, checkedId ->
                    when (checkedId) {
                        R.id.activity_image_to_pdf_geshi_jpg -> geshi = "jpg"
                        R.id.activity_image_to_pdf_geshi_png -> geshi = "png"
                        R.id.activity_image_to_pdf_geshi_bmp -> geshi = "bmp"
                        R.id.activity_image_to_pdf_geshi_gif -> geshi = "gif"
                        R.id.activity_image_to_pdf_geshi_webp -> geshi = "webp"
                        R.id.activity_image_to_pdf_geshi_icon -> geshi = "icon"
                    }
                    // Recomputed on every change, so choosing icon and then another format
                    // switches the path back.
                    endPathGeShi = if (geshi == "icon") "/img/img2icon" else "/img/img2img"
                }
                // JPG转PNG only makes PNG; GIF/WEBP to picture offer JPG and PNG.
                if (toolTitle != "图片格式转换") {
                    // Titles other than 图片格式转换 hide bmp, gif, webp and icon, leaving jpg and png.
                    for (id in intArrayOf(R.id.activity_image_to_pdf_geshi_bmp, R.id.activity_image_to_pdf_geshi_gif,
                            R.id.activity_image_to_pdf_geshi_webp, R.id.activity_image_to_pdf_geshi_icon)) {
                        findViewById<View>(id).visibility = View.GONE
                    }
                }
                if (toolTitle == "JPG转PNG") {
                    findViewById<View>(R.id.activity_image_to_pdf_geshi_jpg).visibility = View.GONE
                }
                // Checking png fires the listener above, which sets geshi and endPathGeShi to
                // their png values.
                findViewById<RadioButton>(R.id.activity_image_to_pdf_geshi_png).isChecked = true
            }
        }
    }

    /**
     * Stores the position and scrolls the grid to it.
     */
    fun setPos(pos: Int) {
        nowPos = pos
        findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).scrollToPosition(nowPos)
    }

    /** Delete ("del", position) and add ("add", -1) taps of ImageToPdfAdapter. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun imageToPdfEvent(event: ImageToPdfEvent) {
        // Nothing happens if the list was never set up.
        val list = fileInForBean ?: return
        if (event.type == "del") {
            // Positions at or past size - 1 are rejected, which protects the add tile.
            if (event.pos >= 0 && event.pos < list.size - 1) {
                list.removeAt(event.pos)
                mAdapter?.notifyDataSetChanged()
            }
        } else if (event.type == "add") {
            // The camera is off and GIF selection on only for the GIF or WEBP titles; selection is
            // multiple (mode 2).
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .enableCrop(false)
                    .isCamera(toolTitle != "GIF转图片" && toolTitle != "WEBP转图片")
                    .previewImage(false)
                    .isGif(toolTitle == "GIF转图片")
                    .compress(false)
                    .selectionMode(2)
                    .selectionPicType(toolTitle)
                    .forResult(addCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == addCode && resultCode == RESULT_OK && data != null) {
            val list = fileInForBean ?: return
            for (media in PictureSelector.obtainMultipleResult(data)) {
                // Name, size and modification time come from the file on disk; a missing file
                // gives 0 for both numbers.
                val file = File(media.path)
                val bean = FileInForBean()
                bean.path = media.path
                bean.name = file.name
                bean.size = file.length()
                bean.time = file.lastModified()
                // Inserting at size - 1 keeps the add tile last; e.g. [A, add] becomes [A, B,
                // add].
                list.add(list.size - 1, bean)
            }
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Writes the images (without the add tile), one A4-wide page each and in the grid's order, to
     * App.APP_DOWN_PATH + filename. Runs on a worker thread; a failure leaves no file.
     */
    fun createPdf(filename: String) {
        // Must run off the main thread, and pdfHandler reads the result from the same path.
        val path = App.APP_DOWN_PATH + filename
        // toList copies the images (without the tile), so grid edits during generation do not
        // affect the loop.
        val images = fileInForBean!!.subList(0, fileInForBean!!.size - 1).toList()
        var document: PDDocument? = null
        try {
            // PDFBox's Android resources are loaded before any document is built.
            PDFBoxResourceLoader.init(applicationContext)
            File(App.APP_DOWN_PATH).mkdirs()
            document = PDDocument()
            for (bean in images) {
                // An image that fails to decode is skipped and produces no page.
                val bitmap = decodeForPdf(bean.path) ?: continue
                val pageWidth = PDRectangle.A4.width
                // The page is A4 width, and the height keeps the image's ratio. A4 width is about
                // 595.3 pt, so a 1000×2000 bitmap gives a page about 1190.6 pt high.
                val pageHeight = pageWidth * bitmap.height / bitmap.width
                val page = PDPage(PDRectangle(pageWidth, pageHeight))
                document.addPage(page)
                // The bitmap is embedded as a JPEG at 0.9 quality, so the PDF pages are lossy.
                val image = JPEGFactory.createFromImage(document, bitmap, 0.9f)
                val stream = PDPageContentStream(document, page)
                stream.drawImage(image, 0f, 0f, pageWidth, pageHeight)
                // Each page's content stream is closed before the next page is started.
                stream.close()
                bitmap.recycle()
            }
            // If no image decoded, nothing is written, and pdfHandler then reports a failure.
            if (document.numberOfPages > 0) {
                document.save(File(path))
            }
        } catch (e: Exception) {
            MyLogUtils.testLog("createPdf error==" + e.toString())
            // Deletes any partly written file, so the length check sees 0.
            File(path).delete()
        } finally {
            // The document is closed on both success and failure.
            document?.close()
        }
    }

    /** Decodes with a sample size that keeps the longer side near 2000 px. */
    private fun decodeForPdf(path: String?): Bitmap? {
        // Returns null for a null path or an undecodable file; createPdf skips those.
        if (path == null) return null
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        // The sample size doubles until the longer side divided by it is at most 2000. For
        // example, 4500 px gives 4500, then 2250, then 1125, so the sample is 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > 2000) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        return BitmapFactory.decodeFile(path, options)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
