/*
 * Reads the file or batch from its extras in onCreate, shows its icon, name, size and PDF page
 * count, and lets a subclass add options through initOptions, showEdit and addOption. The start
 * button runs checkOptions and then DocBaseActivity's gate. When the server address arrives,
 * onService either hands a single file to UpSingleFileManager or steps through the batch with
 * runNext, runJob and down, one file at a time, before gotoSuccess opens the last result.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.google.gson.Gson
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.bean.DownFileInForBean
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.bean.ServiceAddressBean
import com.pritevex.tpzh.manager.DownLoadManager
import com.pritevex.tpzh.manager.FilesImageManager
import com.pritevex.tpzh.manager.UpSingleFileManager
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils

import io.reactivex.functions.Consumer

import java.io.File

/**
 * The shared screen of the document conversions (PdfToWord, PdfToImage, PdfSplit, PdfSign,
 * CadToImage): it shows the file it was given (extra "data", a FileInForBean as JSON; or several
 * in "datas" for a batch), the options of its type, and converts on the conversion server at
 * "/doc/<type>" — one file through UpSingleFileManager, a batch one file after another. Other
 * extras: "password", "title", "type".
 */
open class DocConvertActivity : DocBaseActivity() {
    var mBean: FileInForBean? = null
    var fileList: MutableList<FileInForBean> = mutableListOf()
    /**
     * Index of the batch file being converted; runNext stops once it reaches fileList.size.
     */
    private var batchIndex = 0
    /**
     * Local path and download URL of the last finished batch file, handed to gotoSuccess.
     */
    private var lastPath = ""
    private var lastDown = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doc_convert)
        toolTitle = intent.getStringExtra("title") ?: ""
        type = intent.getStringExtra("type") ?: ""
        pwd = intent.getStringExtra("password") ?: ""
        val datas = intent.getStringExtra("datas")
        // "datas" wins over "data"; either way fileList[0] becomes mBean and supplies the screen's
        // icon and name.
        if (datas != null) {
            fileList.addAll(Gson().fromJson<List<FileInForBean>>(datas, FileListTypeToken().type))
        } else {
            fileList.add(Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java))
        }
        mBean = fileList[0]
        initTitle()
        val bean = mBean!!
        findViewById<ImageView>(R.id.doc_convert_image).setImageDrawable(
            FilesImageManager.getInstance().getFileImage(this, MyUtils.getFileType(bean.path), 2))
        // A batch of 3 shows the first file's name followed by the count 3.
        findViewById<TextView>(R.id.doc_convert_name).text = if (fileList.size > 1) bean.name + " 等" + fileList.size + "个文件" else bean.name
        findViewById<TextView>(R.id.doc_convert_size).text = MyUtils.FormetFileSize(jobSize())
        // Page count only for a single PDF: a stored number <= 0 is read again with pageCount
        // (which gives -1 on failure), and only a positive count is shown.
        if (fileList.size == 1 && MyUtils.getFileType(bean.path).uppercase().contains("PDF")) {
            if (bean.number <= 0) bean.number = FileListActivity.pageCount(bean.path, pwd)
            if (bean.number > 0) findViewById<TextView>(R.id.doc_convert_info).text = "共" + bean.number + "页"
        }
        initOptions()
        findViewById<TextView>(R.id.doc_convert_start).setOnClickListener {
            // checkOptions runs before the gate, so invalid options never trigger a count request.
            if (checkOptions()) startClick()
        }
        findViewById<TextView>(R.id.doc_hint).setOnClickListener {
            // The hint opens customer service only while it holds the contact text that fail()
            // puts there.
            if (findViewById<TextView>(R.id.doc_hint).text.toString().contains("联系客服")) {
                startActivity(Intent(this, CustomerServiceActivity::class.java))
            }
        }
    }

    /** Adds the options of the type (edit field, choices). */
    open fun initOptions() {}

    /** false stops the start button (a hint is shown). */
    open fun checkOptions(): Boolean = true

    /** Form fields sent with the file: target format, password and the options. */
    open fun fields(): MutableMap<String, String> {
        // Subclasses extend this map; password is the one given in the extras.
        return mutableMapOf("data_format" to targetFormat(), "password" to pwd)
    }

    /**
     * The upload path under the server address, e.g. "/doc/pdftoword" for type pdftoword.
     */
    open fun endPath(): String = "/doc/$type"

    fun targetFormat(): String {
        // The first match wins: "wordtoimage" and "cadtoimage" reach the endsWith("toimage") case
        // and give "jpg", and any unlisted type such as "pdfsplit" gives "pdf".
        return when {
            type == "pdftoword" || type == "booktoword" -> "docx"
            type == "pdftoexcel" -> "xlsx"
            type == "pdftoppt" -> "pptx"
            type == "pdftohtml" -> "html"
            type == "pdftotxt" || type == "booktotxt" -> "txt"
            type == "pdftocad" || type == "cadversion" -> "dwg"
            type == "cadtodwf" -> "dwf"
            type.endsWith("toimage") || type == "pdfgetimage" -> "jpg"
            type == "image2heic" -> "heic"
            type == "image2webp" -> "webp"
            else -> "pdf"
        }
    }

    /** Shows the edit field of the options with a hint and a first text. */
    fun showEdit(hint: String, text: String) {
        val edit = findViewById<EditText>(R.id.doc_convert_edit)
        edit.visibility = View.VISIBLE
        edit.hint = hint
        edit.setText(text)
    }

    fun editText(): String = findViewById<EditText>(R.id.doc_convert_edit).text.toString().trim()

    /** Adds one choice; option() gives the value of the checked one. */
    fun addOption(text: String, value: String, checked: Boolean) {
        val group = findViewById<RadioGroup>(R.id.doc_convert_options)
        group.visibility = View.VISIBLE
        val button = RadioButton(this)
        // Each button needs its own id, or RadioGroup.check and checkedRadioButtonId cannot tell
        // the buttons apart.
        button.id = View.generateViewId()
        button.text = text
        button.tag = value
        group.addView(button)
        if (checked) group.check(button.id)
    }

    fun option(): String {
        val group = findViewById<RadioGroup>(R.id.doc_convert_options)
        // The value travels in the tag; with nothing checked the lookup gives null and "" is
        // returned.
        return group.findViewById<RadioButton>(group.checkedRadioButtonId)?.tag as String? ?: ""
    }

    /**
     * Sum of the file sizes on disk; a file that does not exist counts as 0, as File.length
     * returns.
     */
    override fun jobSize(): Long = fileList.sumOf { File(it.path).length() }

    override fun onService(bean: ServiceAddressBean) {
        if (fileList.size > 1) {
            // Every new server address restarts the batch from the first file.
            batchIndex = 0
            runNext(bean)
        } else {
            // A single file goes to UpSingleFileManager with a form built by body, which also sets
            // fileKey.
            UpSingleFileManager.getInstance().showFileUpDialog(this, mBean, bean, findViewById(R.id.doc_hint), toolTitle,
                body(bean, listOf(File(mBean!!.path)), fields()), endPath(), type, findViewById(R.id.doc_redown))
        }
    }

    /** Batch: converts and downloads the files one after another, then shows the last result. */
    private fun runNext(bean: ServiceAddressBean) {
        // Reached after the last download; gotoSuccess shows only the last file's result.
        if (batchIndex >= fileList.size) {
            MyToastUtils.showToast("已完成" + fileList.size + "个文件")
            gotoSuccess(lastPath, lastDown)
            return
        }
        val item = fileList[batchIndex]
        // body is built right before runJob so that fileKey belongs to this file.
        runJob(bean, body(bean, listOf(File(item.path)), fields()), endPath(), item.name, File(item.path).length(),
            Consumer<DownFileInForBean> { down(bean, it) })
    }

    private fun down(bean: ServiceAddressBean, t: DownFileInForBean?) {
        val data = t?.data
        // fileurl is preferred; downloadurl is used when fileurl is null or empty.
        val url = if (data?.fileurl.isNullOrEmpty()) data?.downloadurl else data?.fileurl
        if (url.isNullOrEmpty()) {
            upLog(Gson().toJson(t), "获取下载地址错误==链接为空")
            upRecord("2", fileKey)
            fail("下载失败!")
            return
        }
        // The local path is the app's download folder plus the file name taken from the URL.
        val path = App.APP_DOWN_PATH + MyUtils.getUrlFileName(url)
        DownLoadManager.getInstance().startDown(path, url)
        // Success moves on to the next file, while an error ends the whole batch through fail.
        DownLoadManager.getInstance().setOnDownStatusListen(object : DownLoadManager.OnDownStatusListen {
            override fun onSuccess(localPath: String?) {
                lastPath = localPath ?: path
                lastDown = data?.downloadurl ?: ""
                // Each finished file is saved under its own fileKey and type before the index
                // moves on.
                MyUtils.saveLocalData(fileKey, type, lastPath)
                batchIndex++
                runNext(bean)
            }

            override fun onError(e: Throwable?) {
                upLog(Gson().toJson(t), "下载文件错误==" + e.toString())
                upRecord("2", fileKey)
                fail("下载失败!")
            }
        })
    }
}
