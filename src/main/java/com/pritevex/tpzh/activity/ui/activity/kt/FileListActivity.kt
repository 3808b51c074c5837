/*
 * Scans shared storage for the files a tool accepts and lets the user pick one or several, then
 * opens the tool screen or returns the pick to the caller. onCreate reads the mode extras, clears
 * earlier picks in BmFileManager, reads the cached lists from SP and starts scan, whose worker
 * thread fills the FilePwdBean lists and then signals the handler. upDataList shows the chosen tab
 * newest first. Row taps go through UpDataListConverter's listeners, with checkPdfPassword,
 * showPwdDialog and goOn handling encrypted PDFs, while confirm sends off the ticked files of the
 * batch and file-merge modes. The companion maps types to tool screens, counts PDF pages and
 * builds the tool tiles of the home screen.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.itextpdf.text.pdf.PdfReader
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.activity.ui.activity.MainActivity
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.FileCountBean
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.bean.FilePwdBean
import com.pritevex.tpzh.manager.BmFileManager
import com.pritevex.tpzh.manager.FilesImageManager
import com.pritevex.tpzh.retrofitService.ApiManage
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref

/**
 * The document picker every document tool starts from. It scans the storage for the file types of
 * its tool (extra "type", e.g. "pdftoword"; "title" is the tool's display name), lists them under
 * 全部 / 微信 / QQ / 钉钉, and opens the tool screen for the file picked. Modes: "isMerge" (PDF合并:
 * one PDF goes to PdfMergeActivity, or back to it as a result when "isFrish" is false),
 * "isFileMerge" (Word/PPT/Excel合并: several files in pick order go to MergeFileActivity, or back
 * as a result), "isPiLiang" (batch: several files go to one conversion screen).
 */
class FileListActivity : BaseActivity<BasePresent>() {
    // Scanned files per source, turned into rows by FileListActivityHandler: whole storage (3),
    // WeChat (2), this app's download folder (1), QQ (4), DingTalk (5).
    var files: MutableList<FilePwdBean> = mutableListOf()
    var wxFiles: MutableList<FilePwdBean> = mutableListOf()
    var appFiles: MutableList<FilePwdBean> = mutableListOf()
    var qqFiles: MutableList<FilePwdBean> = mutableListOf()
    var ddFiles: MutableList<FilePwdBean> = mutableListOf()
    // The lists of the last scan, read back from SP ("AppList", "WxList", "QQList", "DDList").
    var cachedAppList: MutableList<FileInForBean> = mutableListOf()
    var cachedWxList: MutableList<FileInForBean> = mutableListOf()
    var cachedQqList: MutableList<FileInForBean> = mutableListOf()
    var cachedDdList: MutableList<FileInForBean> = mutableListOf()
    /**
     * Row lists per tab that upDataList shows; allFileList is tab 1 and the only list that
     * dataNumber and the batch toggle read for ticks.
     */
    var appFileList: MutableList<FileInForBean> = mutableListOf()
    var wxFileList: MutableList<FileInForBean> = mutableListOf()
    var qqFileList: MutableList<FileInForBean> = mutableListOf()
    var ddFileList: MutableList<FileInForBean> = mutableListOf()
    var allFileList: MutableList<FileInForBean> = mutableListOf()
    /** 1 全部, 2 微信, 3 QQ, 4 钉钉. */
    var selectMuLu = 1
    /**
     * Every use here goes through ?., so while there is no adapter the list and count refreshes
     * are skipped.
     */
    var mAdapter: FileListAdapter? = null
    /**
     * The last list shown by upDataList, kept through setShowList.
     */
    private var showList: List<FileInForBean> = ArrayList()
    /**
     * Created in onCreate before scan starts, because the worker thread posts to it.
     */
    lateinit var handler: FileListActivityHandler

    // The row listeners call these as getters (getToolTitle(), isMerge() ...), the adapter as
    // properties, so the properties get other JVM names.
    @get:JvmName("toolName")
    var toolTitle = ""
    @get:JvmName("typeName")
    var type = ""
    @get:JvmName("mergeMode")
    var isMerge = false
    @get:JvmName("frishMode")
    var isFrish = true
    @get:JvmName("fileMergeMode")
    var isFileMerge = false
    @get:JvmName("piLiangMode")
    var isPiLiang = false
    /** Most files that may be ticked at once. */
    @get:JvmName("maxFiles")
    var fileNumber = 10
    /** Conversions a VIP has left today; -1 while not loaded. */
    var jiduTodayCishu = -1
    /** Number of ticked files. */
    val dataNumber: Int
        /**
         * Counts the ticks in allFileList only, whatever tab is shown.
         */
        @JvmName("checkedCount") get() = allFileList.count { it.isCheck }
    /**
     * The tool's accepted endings, separated by "/", each with a leading dot and in upper case,
     * which is how collect compares them; an empty value accepts every file.
     */
    private var endName = ""
    /**
     * Built once and reused; showPwdDialog sets its content and listeners again on every call.
     */
    private var pwdDlg: AlertDialog? = null

    /**
     * Plain getters for Java callers; getFileNumber(list) only returns the size of the list it is
     * given.
     */
    fun getToolTitle(): String = toolTitle
    fun getType(): String = type
    fun isMerge(): Boolean = isMerge
    fun isFrish(): Boolean = isFrish
    fun isFileMerge(): Boolean = isFileMerge
    fun isPiLiang(): Boolean = isPiLiang
    fun getDataNumber(): Int = dataNumber
    fun getFileNumber(): Int = fileNumber
    fun getFileNumber(list: List<FileInForBean>): Int = list.size

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_list)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        toolTitle = intent.getStringExtra("title") ?: ""
        type = intent.getStringExtra("type") ?: ""
        isMerge = intent.getBooleanExtra("isMerge", false)
        isFrish = intent.getBooleanExtra("isFrish", true)
        isFileMerge = intent.getBooleanExtra("isFileMerge", false)
        isPiLiang = intent.getBooleanExtra("isPiLiang", false)
        // Defaults to 10 when the caller passes no limit.
        fileNumber = intent.getIntExtra("fileNumber", 10)
        // Computed before scan, which filters by it on the worker thread.
        endName = FilesImageManager.getInstance().getEndName(type)
        handler = FileListActivityHandler(this)
        findViewById<RecyclerView>(R.id.activity_file_list_rv).layoutManager = LinearLayoutManager(this)
        // PDFBox needs its resources initialised before pageCount loads a document.
        PDFBoxResourceLoader.init(applicationContext)
        findViewById<TextView>(R.id.doc_title_text).text = toolTitle
        findViewById<View>(R.id.doc_title_back).setOnClickListener { finish() }
        // The "/" separators become spaces in the empty-list text.
        findViewById<TextView>(R.id.activity_file_list_nofile_text).text = "暂无" + endName.replace("/", " ") + "文件"
        // A new pick starts empty.
        for (path in BmFileManager.getInstance().files.map { it.path }) {
            BmFileManager.getInstance().delBmFile(path, BmFileManager.FILELIST)
            BmFileManager.getInstance().delFileSelect(path)
        }
        // Read on the main thread before the scan starts.
        cachedAppList = cache("AppList")
        cachedWxList = cache("WxList")
        cachedQqList = cache("QQList")
        cachedDdList = cache("DDList")
        findViewById<RadioGroup>(R.id.activity_file_list_group).setOnCheckedChangeListener { _, checkedId ->
            selectMuLu = when (checkedId) {
                // Any id other than these three, the all-files tab included, selects 1.
                R.id.activity_file_list_weixin -> 2
                R.id.activity_file_list_qq -> 3
                R.id.activity_file_list_dd -> 4
                else -> 1
            }
            upDataList()
        }
        val piliang = findViewById<TextView>(R.id.activity_file_list_piliang)
        // The batch switch only appears outside the merge modes and for tools that isHavePiLiang
        // accepts.
        if (!isMerge && !isFileMerge && FilesImageManager.getInstance().isHavePiLiang(toolTitle)) {
            piliang.visibility = View.VISIBLE
        }
        piliang.setOnClickListener {
            isPiLiang = !isPiLiang
            if (!isPiLiang) {
                // Leaving batch mode unticks every file, so the count drops to 0.
                for (item in allFileList) item.isCheck = false
            }
            modeChanged()
        }
        findViewById<TextView>(R.id.activity_file_list_ok).setOnClickListener { confirm() }
        // Applies the starting mode from the extras before the scan begins.
        modeChanged()
        scan()
    }

    private fun modeChanged() {
        findViewById<TextView>(R.id.activity_file_list_piliang).text = if (isPiLiang) "取消批量" else "批量转换"
        findViewById<View>(R.id.activity_file_list_bottom).visibility = if (isPiLiang || isFileMerge) View.VISIBLE else View.GONE
        // Today's remaining count is fetched at most once, without a dialog (mode 0), and only for
        // VIPs with a non-zero daily limit.
        if (isPiLiang && App.isVip == "1" && App.VipDayCiShu != 0 && jiduTodayCishu == -1) {
            getTodayCount(0)
        }
        // Refreshes the pick order and the count for the new mode.
        modifyNumberText(dataNumber)
        mAdapter?.notifyDataSetChanged()
    }

    private fun cache(key: String): MutableList<FileInForBean> {
        return try {
            // Missing or unparseable JSON gives an empty list instead of an exception.
            Gson().fromJson<List<FileInForBean>>(spUtils.getString(key), FileListTypeToken().type)?.toMutableList() ?: mutableListOf()
        } catch (e: Exception) {
            mutableListOf()
        }
    }

    /**
     * Walks the storage on a worker thread, then hands the lists to the handler in the order
     * 1, 2, 4, 5 (one source each) and 3 (everything else, merged and shown).
     */
    private fun scan() {
        showDialog()
        Thread(Runnable {
            val root = Environment.getExternalStorageDirectory()
            // Only the app's own download folder gets the password check, so only its files can be
            // marked isPwd during the scan.
            collect(File(App.APP_DOWN_PATH), appFiles, true)
            collect(File(root, "tencent/MicroMsg/Download"), wxFiles, false)
            collect(File(root, "Android/data/com.tencent.mm/MicroMsg/Download"), wxFiles, false)
            collect(File(root, "tencent/QQfile_recv"), qqFiles, false)
            collect(File(root, "Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"), qqFiles, false)
            collect(File(root, "DingTalk"), ddFiles, false)
            collect(File(root, "Android/data/com.alibaba.android.rimet/files/DingTalk"), ddFiles, false)
            // Files already found in a source folder are dropped from the whole-storage walk, so
            // each file lands in exactly one list.
            val seen = (appFiles + wxFiles + qqFiles + ddFiles).map { it.file.absolutePath }.toHashSet()
            val all = mutableListOf<FilePwdBean>()
            // The whole-storage walk runs last and passes through the source folders again, which
            // is why the seen set filters its results.
            collect(root, all, false)
            files.addAll(all.filter { !seen.contains(it.file.absolutePath) })
            // The messages go out only after every walk has finished, so the handler reads
            // complete lists.
            for (what in intArrayOf(1, 2, 4, 5, 3)) {
                handler.sendEmptyMessage(what)
            }
        }).start()
    }

    private fun collect(dir: File, into: MutableList<FilePwdBean>, checkPwd: Boolean, depth: Int = 0) {
        // Depth starts at 0 for dir, so folders up to eight levels below it are read, and a
        // ninth-level folder returns at once.
        if (depth > 8) return
        // listFiles gives null for a folder that cannot be read or does not exist, which ends this
        // branch.
        val list = dir.listFiles() ?: return
        // Folders recurse, and files are kept when endName is empty or lists their ending: with
        // endName ".PDF/.DOC", a file of type "pdf" is checked as ".PDF" and kept.
        for (f in list) {
            if (f.isDirectory) {
                // Hidden folders, whose names start with ".", are never entered.
                if (!f.name.startsWith(".")) collect(f, into, checkPwd, depth + 1)
            } else if (endName.isEmpty() || endName.split("/").contains("." + MyUtils.getFileType(f.name).uppercase())) {
                val bean = FilePwdBean()
                bean.file = f
                bean.isPwd = checkPwd && isLocked(f.absolutePath)
                into.add(bean)
            }
        }
    }

    private fun isLocked(path: String): Boolean {
        // Non-PDF files are never treated as locked.
        if (!MyUtils.getFileType(path).uppercase().contains("PDF")) return false
        return try {
            // Opening the file with an empty user password throws for an encrypted file; only an
            // exception message containing "password" counts as locked.
            PdfReader(path, ByteArray(0))
            false
        } catch (e: Exception) {
            e.message.toString().contains("password")
        }
    }

    /** Shows the list of the chosen tab, newest first. */
    fun upDataList() {
        // Any selectMuLu other than 2 to 4 shows the full list.
        val show = sort(when (selectMuLu) {
            2 -> wxFileList
            3 -> qqFileList
            4 -> ddFileList
            else -> allFileList
        })
        setShowList(show)
        // With an empty list the list area hides and both empty views show.
        findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility = if (show.isEmpty()) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = if (show.isEmpty()) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.activity_file_list_nofile_hint).visibility = if (show.isEmpty()) View.VISIBLE else View.GONE
        mAdapter?.setNewData(show)
    }

    fun sort(list: List<FileInForBean>): List<FileInForBean> {
        // Returns a sorted copy, so the source lists keep their order; files with equal times keep
        // their relative order.
        return list.sortedByDescending { it.time }
    }

    fun setShowList(list: List<FileInForBean>) {
        showList = list
    }

    /** Shows how many files are ticked and keeps the pick order (BmFileManager) in step. */
    fun modifyNumberText(number: Int) {
        // syncPicks runs before the text is set, so BmFileManager's pick order matches the ticks.
        mAdapter?.syncPicks()
        findViewById<TextView>(R.id.activity_file_list_number).text = "已选择" + number + "个文件"
    }

    /** Loads the conversions a VIP has left today into jiduTodayCishu. */
    fun getTodayCount(mode: Int) {
        // Mode 1 shows a dialog while loading; mode 0, used by modeChanged, loads without one.
        if (mode == 1) showDialog()
        ApiManage.getApi()
            .getCount(mApp.imei, "0", "0", "1", "1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(GetTodayCountErrorFunction)
            .subscribe(Consumer<FileCountBean> {
                if (mode == 1) dismissDialog()
                if (it.code == 1) {
                    // Remaining is the limit minus the count used, floored at 0: a limit of 5 with
                    // 3 used gives 2, and with 7 used gives 0. A non-1 code leaves the old value.
                    jiduTodayCishu = Math.max(App.VipDayCiShu - it.data, 0)
                }
            })
    }

    /**
     * Opens path as a PDF with pwd, which throws (message containing "password") when the
     * password is wrong, and stores the page count in item.number (-1 when unknown). Other file
     * types are not checked.
     */
    @Throws(IOException::class)
    fun checkPdfPassword(path: String?, pwd: String, item: FileInForBean?) {
        if (!MyUtils.getFileType(path).uppercase().contains("PDF")) return
        // iText checks the password, and the pages are then counted with PDFBox, so item.number is
        // -1 if that second open fails.
        PdfReader(path, pwd.toByteArray())
        item?.number = pageCount(path, pwd)
    }

    /** PDF解密 was given a PDF that opens without a password. */
    fun showHintDialog() {
        showDecodeHintDialog("", null, null)
    }

    /** Asks the password of an encrypted PDF and goes on with it once it opens the file. */
    fun showPwdDialog(item: FileInForBean?) {
        if (item == null) return
        // The dialog is created once and shown again on later calls.
        if (pwdDlg == null) {
            pwdDlg = AlertDialog.Builder(this).create()
        }
        // The window's content is replaced only after show(), so show comes first.
        pwdDlg?.show()
        val window = pwdDlg!!.window!!
        window.setContentView(R.layout.dialog_pwd_edit)
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets the EditText in the custom view bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val edit = window.findViewById<EditText>(R.id.dialog_pwd_edit_edit)
        val eye = window.findViewById<ImageView>(R.id.dialog_pwd_edit_image)
        val hint = window.findViewById<TextView>(R.id.dialog_pwd_edit_hint)
        hint.visibility = View.GONE
        eye.setOnClickListener {
            // HideReturnsTransformationMethod means the text is visible; a tap switches to the
            // other method and the matching icon.
            val shown = edit.transformationMethod is HideReturnsTransformationMethod
            edit.transformationMethod = if (shown) PasswordTransformationMethod.getInstance() else HideReturnsTransformationMethod.getInstance()
            eye.setImageResource(if (shown) R.drawable.close_eye else R.drawable.open_eye)
            // Changing the transformation moves the cursor, so it is put back at the end.
            edit.setSelection(edit.text.length)
        }
        window.findViewById<TextView>(R.id.dialog_pwd_edit_cancel).setOnClickListener { pwdDlg?.dismiss() }
        window.findViewById<TextView>(R.id.dialog_pwd_edit_ok).setOnClickListener {
            val pwd = edit.text.toString()
            if (pwd.isEmpty()) {
                MyToastUtils.showToast("请输入密码!")
                return@setOnClickListener
            }
            try {
                // A wrong password throws before dismiss and goOn, so the dialog stays open.
                checkPdfPassword(item.path, pwd, item)
                pwdDlg?.dismiss()
                goOn(item, pwd)
            } catch (e: Exception) {
                // Only a password error shows the hint; other exceptions leave the dialog
                // unchanged.
                if (e.message.toString().contains("password")) {
                    hint.visibility = View.VISIBLE
                }
            }
        }
    }

    /** Opens the tool for item once its password is known (the same routes as a row tap). */
    fun goOn(item: FileInForBean, pwd: String) {
        if (isMerge) {
            // With isFrish a new merge starts with this PDF; otherwise the path and password go
            // back to the caller.
            if (isFrish) {
                startActivity(Intent(this, PdfMergeActivity::class.java).putExtra("type", type).putExtra("title", toolTitle)
                    .putExtra("path", item.path).putExtra("pwd", pwd))
            } else {
                setResult(Activity.RESULT_OK, Intent().putExtra("path", item.path).putExtra("pwd", pwd))
            }
            finish()
            return
        }
        // The multi-pick modes leave through confirm instead.
        if (isFileMerge || isPiLiang) return
        // A known count of 0 or 1 blocks a split, while -1 (unknown) lets it through.
        if (type == "pdfsplit" && item.number < 2 && item.number > -1) {
            MyToastUtils.showToast("文档页数少于2页,不能进行拆分！")
            return
        }
        // The file viewer gets only the path; the other tools get the whole item as JSON.
        val intent = if (type == "fileread") {
            Intent(this, TbsWebviewActivity::class.java).putExtra("path", item.path)
        } else {
            Intent(this, screenFor(type)).putExtra("data", Gson().toJson(item)).putExtra("type", type)
        }
        startActivity(intent.putExtra("password", pwd).putExtra("title", toolTitle))
        finish()
    }

    /** The ticked files (in pick order) go to MergeFileActivity, back to it, or to a batch. */
    private fun confirm() {
        // The picks come from BmFileManager, not from the shown list, sorted by chooseNum so the
        // first ticked file goes first.
        val picked = BmFileManager.getInstance().files.filter { it.isCheck }.sortedBy { it.chooseNum }
        if (picked.isEmpty()) {
            MyToastUtils.showToast("请选择文件!")
            return
        }
        if (isFileMerge) {
            // Two files are needed only for a new merge; returning to an existing merge accepts
            // one.
            if (isFrish && picked.size < 2) {
                MyToastUtils.showToast("请至少选择2个文件!")
                return
            }
            // Merges receive only the paths, as a JSON array in pick order.
            val json = Gson().toJson(picked.map { it.path })
            if (isFrish) {
                startActivity(Intent(this, MergeFileActivity::class.java).putExtra("title", toolTitle).putExtra("type", type).putExtra("data", json))
            } else {
                setResult(Activity.RESULT_OK, Intent().putExtra("data", json))
            }
        } else {
            val screen = screenFor(type)
            // A batch opens the two image screens as they are and sends every other tool's batch
            // to PdfToWordActivity, with an empty password.
            val cls = if (screen == PdfToImageActivity::class.java || screen == CadToImageActivity::class.java) screen else PdfToWordActivity::class.java
            startActivity(Intent(this, cls).putExtra("datas", Gson().toJson(picked)).putExtra("title", toolTitle)
                .putExtra("type", type).putExtra("password", ""))
        }
        // finish() closes the picker for a new merge, a returned result and a batch alike.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending scan messages are removed so they are not handled after the screen is gone;
        // isInitialized covers an onCreate that stopped before the handler was created.
        if (::handler.isInitialized) handler.removeCallbacksAndMessages(null)
    }

    /**
     * The row binder of the tools done on the device: ties FileClickListener and
     * FileCheckedChangeListener to one row, through holders of its name and checkbox.
     */
    inner class UpDataListConverter {
        val activity: FileListActivity = this@FileListActivity

        fun bind(holder: BaseViewHolder?, item: FileInForBean?) {
            // The views go into Ref holders so both listeners share the same references; a null
            // holder leaves them null.
            val textView = Ref.ObjectRef<TextView>()
            textView.element = holder?.getView<TextView>(R.id.item_files_list3_name)
            val chebox = Ref.ObjectRef<CheckBox>()
            chebox.element = holder?.getView<CheckBox>(R.id.item_files_list3_check)
            // The row tap and the checkbox change both get this converter, and through it they
            // reach the activity.
            holder?.itemView?.setOnClickListener(FileClickListener(this, item, textView, chebox))
            chebox.element?.setOnCheckedChangeListener(FileCheckedChangeListener(this, item, chebox, textView))
        }
    }

    companion object {
        /** The tool screen of a type (what a row tap opens). */
        @JvmStatic
        fun screenFor(type: String): Class<out Activity> {
            // Any type not listed opens PdfToWordActivity; goOn and confirm both choose their
            // screen here.
            return when (type) {
                "pdftoimage", "pdfgetimage", "pdfrotate", "wordtoimage", "ppttoimage", "exceltoimage" -> PdfToImageActivity::class.java
                "pdfsign" -> PdfSignActivity::class.java
                "pdfcompress", "videocompress", "wordcompress", "pptcompress" -> PdfCompressActivity::class.java
                "pdfsplit" -> PdfSplitActivity::class.java
                "cadtoimage", "cadversion" -> CadToImageActivity::class.java
                else -> PdfToWordActivity::class.java
            }
        }

        /** Pages of a PDF, -1 when it cannot be read. */
        @JvmStatic
        fun pageCount(path: String?, pwd: String): Int {
            return try {
                // use closes the document; any failure, a wrong password included, gives -1.
                PDDocument.load(File(path), pwd).use { it.numberOfPages }
            } catch (e: Exception) {
                -1
            }
        }

        /** 首页: one tile per tool label (icons by index; a missing one comes from getMenuInfor). */
        @JvmStatic
        fun showTools(activity: Activity, parent: ViewGroup, names: List<String>, images: List<Int>) {
            val menus = names.map { FilesImageManager.getInstance().getMenuInfor(activity, it) }
            // Icons are taken from images by index, and when images is shorter the menu's own
            // drawable fills in. A tap passes the original label to openTool.
            addTiles(activity, parent, menus.map { it.name }, names.indices.map { images.getOrNull(it) ?: menus[it].drawable }) {
                openTool(activity, names[it])
            }
        }

        /** Opens FileListActivity for a tool label (图片转PDF picks images from the album instead). */
        @JvmStatic
        fun openTool(activity: Activity, label: String) {
            val menu = FilesImageManager.getInstance().getMenuInfor(activity, label)
            // This tool picks from the album instead, and only a MainActivity can show that
            // dialog; from any other activity the tap does nothing.
            if (menu.type == "imagetopdf") {
                (activity as? MainActivity)?.showSelectXiangCeDialog(menu.name)
                return
            }
            val intent = Intent(activity, FileListActivity::class.java)
            intent.putExtra("title", menu.name)
            intent.putExtra("type", menu.type)
            // pdfmerge sets isMerge, and any other type ending in "merge" sets isFileMerge, so at
            // most one of the two is true.
            intent.putExtra("isMerge", menu.type == "pdfmerge")
            intent.putExtra("isFileMerge", menu.type.endsWith("merge") && menu.type != "pdfmerge")
            intent.putExtra("isFrish", true)
            activity.startActivity(intent)
        }

        /** Rows of four tiles (item_doc_tool); icons are drawable ids or Drawables. */
        fun addTiles(context: Context, parent: ViewGroup, titles: List<String>, icons: List<Any?>, click: (Int) -> Unit) {
            // The parent is cleared first, so calling again rebuilds the grid instead of adding to
            // it.
            parent.removeAllViews()
            var row: LinearLayout? = null
            for (i in titles.indices) {
                // A new row starts at every fourth tile, at indices 0, 4, 8 and so on.
                if (i % 4 == 0) {
                    row = LinearLayout(context)
                    parent.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
                val tile = LayoutInflater.from(context).inflate(R.layout.item_doc_tool, row, false)
                tile.findViewById<TextView>(R.id.item_doc_tool_name).text = titles[i]
                val image = tile.findViewById<ImageView>(R.id.item_doc_tool_image)
                val icon = icons.getOrNull(i)
                // An Int is a drawable resource and a Drawable is set directly; anything else
                // leaves the image empty.
                if (icon is Int) image.setImageResource(icon) else if (icon is android.graphics.drawable.Drawable) image.setImageDrawable(icon)
                tile.setOnClickListener { click(i) }
                // Equal weights give each tile a quarter of the row.
                row?.addView(tile, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
            // Spacers fill out the last row: 6 titles leave 6 % 4 = 2 tiles in it, so (4 - 2) % 4
            // = 2 spacers are added, while 8 titles give (4 - 0) % 4 = 0.
            for (i in 0 until (4 - titles.size % 4) % 4) {
                row?.addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
            }
        }
    }
}
