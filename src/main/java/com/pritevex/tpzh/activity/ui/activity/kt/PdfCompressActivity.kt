/*
 * Shrinks one file in one of three strengths, either on the device or through the conversion
 * server. compressToJpeg is the device path for images: it re-encodes and, when needed, scales
 * until the output is smaller than the source. PdfCompressActivity shows the file and keeps the
 * chosen level. On start it either runs compressLocal on a worker thread (images as JPEG, every
 * other local type as H.264 MP4 through FFmpegKit) or hands over to DocBaseActivity's goConvert,
 * with onService building the upload.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.arthenica.ffmpegkit.FFmpegKit
import com.blankj.utilcode.util.EncryptUtils
import com.google.gson.Gson
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.bean.ServiceAddressBean
import com.pritevex.tpzh.manager.FilesImageManager
import com.pritevex.tpzh.manager.UpSingleFileManager
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyLogUtils
import com.pritevex.tpzh.utils.MyUtils
import com.umeng.analytics.MobclickAgent


import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * Writes src as JPEG of the given quality to out; while the result is not smaller than src, the
 * picture is scaled down (at most four tries). False when nothing could be written.
 */
internal fun compressToJpeg(src: String, out: String, quality: Int): Boolean {
    try {
        val srcLength = File(src).length()
        // decodeFile returns null for unreadable or non-image files, which ends here with false.
        var bitmap: Bitmap = BitmapFactory.decodeFile(src) ?: return false
        for (i in 0 until 4) {
            // Each try overwrites out, so only the last write is kept.
            FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
            if (File(out).length() < srcLength) break
            // Both sides shrink to four fifths per retry: a 1000x800 picture is written at
            // 1000x800, 800x640, 640x512 and 512x409, and the fourth file stands even if it is
            // still not smaller.
            val smaller = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.width * 4 / 5), Math.max(1, bitmap.height * 4 / 5), true)
            // createScaledBitmap can hand back the same object when the size does not change, as
            // for a 1x1 picture; recycling it then would destroy the bitmap still in use.
            if (smaller !== bitmap) bitmap.recycle()
            bitmap = smaller
        }
        bitmap.recycle()
        // A zero-length output counts as failure.
        return File(out).length() > 0
    } catch (e: Exception) {
        MyLogUtils.testLog("compress error==" + e.toString())
        return false
    }
}

/**
 * 单个文件压缩：图片、PDF、Word、PPT、视频。选压缩程度后经 DocBaseActivity 的次数/会员判断；
 * 图片和视频(FilesImageManager.isLocal)在本机压缩，文档上传转换服务器(UpSingleFileManager)，
 * 都以 ConvertSuccessActivity 结束。
 * Extras: data (FileInForBean JSON), password, title, type (imagecompress, pdfcompress,
 * wordcompress, pptcompress, videocompress), isYuLan.
 */
class PdfCompressActivity : DocBaseActivity() {
    /**
     * Null when the data extra is missing, since Gson returns null for null input.
     */
    var mBean: FileInForBean? = null
    var isYuLan = false
    /** 1 light, 2 recommended, 3 strong. */
    var level = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_compress)
        mBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        toolTitle = intent.getStringExtra("title") ?: ""
        pwd = intent.getStringExtra("password") ?: ""
        type = intent.getStringExtra("type") ?: ""
        isYuLan = intent.getBooleanExtra("isYuLan", false)
        initTitle()
        val path = mBean?.path ?: ""
        findViewById<TextView>(R.id.activity_pdf_compress_name).text = mBean?.name
        findViewById<TextView>(R.id.activity_pdf_compress_size).text = MyUtils.FormetFileSize(File(path).length())
        val image = findViewById<ImageView>(R.id.activity_pdf_compress_image)
        if (type == "imagecompress") {
            ImageLoadUtils.loadImage(path, image, R.drawable.image_default)
        } else {
            image.setImageDrawable(FilesImageManager.getInstance().getFileImage(this, MyUtils.getFileType(path), 2))
        }
        findViewById<RadioGroup>(R.id.activity_pdf_compress_level).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.activity_pdf_compress_low -> level = 1
                R.id.activity_pdf_compress_mid -> level = 2
                R.id.activity_pdf_compress_high -> level = 3
            }
        }
        // Checking this button after the listener is set runs the listener, so level and the shown
        // choice both start at 2.
        findViewById<RadioButton>(R.id.activity_pdf_compress_mid).isChecked = true
        findViewById<TextView>(R.id.activity_pdf_compress_ok).setOnClickListener { startClick() }
    }

    override fun jobSize(): Long {
        // 0 when the file does not exist.
        return File(mBean?.path ?: "").length()
    }

    /** Images and videos are compressed on the device, documents on the conversion server. */
    override fun goConvert() {
        // Decided by toolTitle, not type.
        if (FilesImageManager.getInstance().isLocal(toolTitle)) {
            compressLocal()
        } else {
            super.goConvert()
        }
    }

    override fun onService(bean: ServiceAddressBean) {
        val file = File(mBean!!.path)
        // The server gets the file type from its name, the level as "1" to "3" and the password
        // from the extras.
        val fields = mapOf("data_format" to MyUtils.getFileType(file.name), "level" to level.toString(), "password" to pwd)
        UpSingleFileManager.getInstance().showFileUpDialog(this, mBean, bean, findViewById(R.id.doc_hint), toolTitle,
                body(bean, listOf(file), fields), getEndPath(), type, findViewById(R.id.activity_pdf_compress_redown))
    }

    /** The conversion-server path, e.g. "/pdf/pdfcompress" for type "pdfcompress". */
    fun getEndPath(): String {
        // A type without that suffix stays whole, so "abc" gives "/abc/abc".
        return "/" + type.removeSuffix("compress") + "/" + type
    }

    private fun compressLocal() {
        val src = mBean!!.path
        val isImage = type == "imagecompress"
        val base = mBean!!.name.substringBeforeLast(".")
        // Only imagecompress gives a JPEG; every other type handled here is written as MP4.
        val name = MyUtils.cheCkName(base + (if (isImage) ".jpg" else ".mp4"), App.APP_DOWN_PATH)
        val out = App.APP_DOWN_PATH + name
        // fileKey is a lowercase MD5 hex of imei, output name, time and a random code, and is
        // later passed to createFileRecord.
        fileKey = EncryptUtils.encryptMD5ToString(mApp.imei + name + System.currentTimeMillis().toString()
                + MyUtils.getRandomCode(10)).lowercase(Locale.getDefault())
        showDialog()
        setDialogText("正在压缩…")
        Thread(Runnable {
            File(App.APP_DOWN_PATH).mkdirs()
            val ok = if (isImage) {
                // The level picks the JPEG quality: 1 gives 85, 2 gives 70, 3 gives 40.
                compressToJpeg(src, out, intArrayOf(85, 70, 40)[level - 1])
            } else {
                // Level 3 gives CRF 33; a higher CRF means a smaller, lower-quality H.264 stream.
                val crf = intArrayOf(23, 28, 33)[level - 1].toString()
                // -y lets FFmpeg overwrite out; success needs return code 0 and a non-empty file.
                FFmpegKit.executeWithArguments(arrayOf("-i", src, "-y", "-vcodec", "libx264", "-crf", crf, out)).returnCode.value == 0
                        && File(out).length() > 0
            }
            runOnUiThread {
                // The worker may finish after the screen closed; then nothing is shown or
                // recorded.
                if (isFinishing) return@runOnUiThread
                if (ok) {
                    // The record carries the source size, not the output size.
                    createFileRecord(mApp, fileKey, name, "local", type, File(src).length())
                    gotoSuccess(out, "")
                } else {
                    // A partial output is removed before the failure message.
                    File(out).delete()
                    fail("压缩失败!")
                }
            }
        }).start()
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause so MobclickAgent sees each span this screen is in front.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
