/*
 * Processes a list of picked images one at a time, either on the device or through a conversion
 * server, and shows each row's status and progress. getGoToFile picks the first waiting row. The
 * local path runs a worker thread and reports through PiLiangActivityHandler. The server path
 * chains getService, upFile, startCheck, checkJieGuo and getDownFile, and PiLiangDownFileConsumer
 * finishes it. The current row's state is kept in start, nowBean, progressNumber and mFileKey, and
 * each async callback compares its row with nowBean, so late replies for a stopped row do nothing.
 * Row status goes 0 waiting, 1 address and upload, 3 processing, 4 downloading, then 2 done or -1
 * failed.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.arthenica.ffmpegkit.FFmpegKit
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.EncryptUtils
import com.google.gson.Gson
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.activity.ui.activity.MainActivity
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.bean.ServiceAddressBean
import com.pritevex.tpzh.bean.UpFilesBean
import com.pritevex.tpzh.manager.DownLoadManager
import com.pritevex.tpzh.manager.FilesImageManager
import com.pritevex.tpzh.retrofitService.ApiManage
import com.pritevex.tpzh.utils.MyLogUtils
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils
import com.umeng.analytics.MobclickAgent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 批量转换/压缩队列：逐张处理(getGoToFile)。本地处理的标题(FilesImageManager.isLocal)在本机转换或压缩，
 * 完成后经PiLiangActivityHandler收尾；其余上传转换服务器、轮询、再由PiLiangDownFileConsumer下载。
 * 每行可取消、重试、预览、分享。
 */
class PiLiangActivity : BaseActivity<BasePresent>() {
    /**
     * The title picks the device or server path through isLocal, compression versus conversion
     * through the "压缩" substring, the failure toast text and the saveLocalData type.
     */
    var toolTitle = ""
    var type = ""
    /**
     * Target format: it is the extension of local output, it is sent as data_format, and "icon"
     * switches the upload endpoint.
     */
    var geshi = "jpg"
    /**
     * Appended to the server address for the upload, except when geshi is "icon".
     */
    var endPathGeShi = "/img/img2img"
    /**
     * JPEG quality as text; a non-numeric value falls back to 70 in startLocal.
     */
    var sizeCompress = "70"
    /**
     * List order gives each row its mindex, which the adapter uses as the row position.
     */
    var fileList: MutableList<FileInForBean>? = null
    var mAdapter: PiLiangAdapter? = null
    /** True while an item is being processed; getGoToFile starts nothing meanwhile. */
    var start = false
    var isReStart = false
    /**
     * Set by the worker thread before message 1 is posted; true only when the device-side job
     * produced a file.
     */
    var isSuccess = false
    /**
     * Shared by all phases of the current row: local 0-340 in steps of 10, upload 0-120, polling
     * 120-240, download 240-358, and 360 once the download succeeds.
     */
    var progressNumber = 0
    /** Output of the item processed on the device. */
    var savePath = ""
    /**
     * The tickers are held apart from mCompositeDisposable so each phase can stop its own;
     * failHint and cleanData stop all four, and PiLiangDownFileConsumer stops downDisposable.
     */
    var yasuoDisposable: Disposable? = null
    var upFileDisposable: Disposable? = null
    var checkDisposable: Disposable? = null
    var downDisposable: Disposable? = null
    /**
     * Key of the current row: generated locally on the device path, replaced by the server's
     * file_key after upload; getFileKey hands it to upRecord.
     */
    private var mFileKey = ""
    /**
     * Identity of the row being processed. Callbacks compare it with === and return early when it
     * has moved on or was cleared.
     */
    private var nowBean: FileInForBean? = null
    /**
     * Polls overlap when a reply is slower than 5 s, so this flag stops a second "3" reply from
     * starting another download.
     */
    private var isDownStart = false
    /**
     * Holds the network requests only; cleanData clears it.
     */
    private val mCompositeDisposable = CompositeDisposable()
    private val piLiangHandler = PiLiangActivityHandler(this)
    private var shareDialog: AlertDialog? = null

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pi_liang)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        toolTitle = intent.getStringExtra("title") ?: ""
        type = intent.getStringExtra("type") ?: ""
        geshi = intent.getStringExtra("geshi") ?: geshi
        endPathGeShi = intent.getStringExtra("endPathGeShi") ?: endPathGeShi
        sizeCompress = intent.getStringExtra("sizeCompress") ?: sizeCompress
        // ImageToPdfTurnsType supplies the generic list type for Gson. Missing data gives null,
        // which becomes an empty list.
        val list: List<FileInForBean>? = Gson().fromJson(intent.getStringExtra("data"), ImageToPdfTurnsType().type)
        fileList = (list ?: listOf()).toMutableList()
        // Every row starts as waiting with zero progress, whatever the incoming JSON held, and
        // gets its position as mindex.
        fileList!!.forEachIndexed { index, bean ->
            bean.mindex = index
            bean.status = 0
            bean.progress = 0
        }
        findViewById<TextView>(R.id.activity_piliang_title).text = toolTitle
        findViewById<ImageView>(R.id.activity_piliang_back).setOnClickListener { finish() }
        val rv = findViewById<RecyclerView>(R.id.activity_piliang_rv)
        rv.layoutManager = LinearLayoutManager(this)
        // Rows are rebound in place, so failHint can reach the row's views.
        (rv.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        mAdapter = PiLiangAdapter(this, R.layout.item_piliang_list, fileList)
        rv.adapter = mAdapter
        findViewById<TextView>(R.id.activity_piliang_ok).setOnClickListener {
            // Waiting rows count as running too, so the screen can be left only once every row is
            // done or failed.
            if (isRunning()) {
                MyToastUtils.showToast("文件正在处理中，请稍候")
            } else {
                // The results are listed on the 文件 tab.
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("isFlies", true)
                startActivity(intent)
                finish()
            }
        }
        upDataBottomNumber()
        // No row starts inside onCreate; a HandleMessageRunnable is posted 300 ms later.
        Handler().postDelayed(HandleMessageRunnable(this), 300)
    }

    /** Starts the first waiting item (status 0), unless one is running. */
    fun getGoToFile() {
        // The start flag keeps a second row from running alongside the current one.
        if (isFinishing || start) return
        isReStart = false
        val list = fileList ?: return
        // Rows may have been removed, so positions are renumbered before any notifyItemChanged.
        list.forEachIndexed { index, bean -> bean.mindex = index }
        modifyprogressbar()
        // Rows are taken in list order, and done or failed rows are skipped. With no waiting row
        // the call returns with start still false.
        val bean = list.firstOrNull { it.status == 0 } ?: return
        start = true
        isSuccess = false
        isDownStart = false
        progressNumber = 0
        mFileKey = ""
        nowBean = bean
        bean.progress = 0
        // The device path needs a local title and an FFmpeg-capable format; anything else goes to
        // the server.
        if (FilesImageManager.getInstance().isLocal(toolTitle) && !FilesImageManager.getInstance().isNoFFmpegFormat(geshi)) {
            startLocal(bean)
        } else {
            bean.status = 1
            mAdapter?.notifyItemChanged(bean.mindex)
            getService(bean)
        }
    }

    /** Converts (FFmpeg) or compresses (JPEG quality sizeCompress) on the device. */
    private fun startLocal(bean: FileInForBean) {
        // The device path has no upload phase, so it goes straight to status 3.
        bean.status = 3
        mAdapter?.notifyItemChanged(bean.mindex)
        val isCompress = toolTitle.contains("压缩")
        val base = bean.name.substringBeforeLast(".")
        // The source base name is kept and compression always writes jpg. For example, "a.png"
        // compressed gives "a.jpg", and converted with geshi "webp" gives "a.webp", before
        // cheCkName.
        val name = MyUtils.cheCkName(base + "." + (if (isCompress) "jpg" else geshi), App.APP_DOWN_PATH)
        val outPath = App.APP_DOWN_PATH + name
        // With no server-issued key on this path, the key is an MD5 of mApp.imei, the name, the
        // time and a random code, in lower case.
        val key = EncryptUtils.encryptMD5ToString(mApp.imei + name + System.currentTimeMillis().toString()
                + MyUtils.getRandomCode(10)).lowercase(Locale.getDefault())
        bean.key = key
        mFileKey = key
        createRecord(key, bean.name, "local", if (isCompress) "imgcompress" else "img2img", bean.path)
        // This progress is simulated: +10 every 200 ms up to 340, which is 34 ticks or about 6.8
        // s. It stops advancing once nowBean is another row.
        yasuoDisposable = Observable.interval(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (progressNumber < 340 && nowBean === bean) {
                        progressNumber += 10
                        bean.progress = progressNumber
                        mAdapter?.notifyItemChanged(bean.mindex)
                    }
                }
        // The conversion blocks, so it runs on its own thread and reports back through
        // piLiangHandler with what = 1 and the bean.
        Thread(Runnable {
            File(App.APP_DOWN_PATH).mkdirs()
            val ok = if (isCompress) compressToJpeg(bean.path, outPath, sizeCompress.toIntOrNull() ?: 70) else convertImage(bean.path, outPath)
            // A row cancelled meanwhile is not reported.
            if (nowBean !== bean) {
                File(outPath).delete()
                return@Runnable
            }
            bean.newFilePath = outPath
            savePath = outPath
            isSuccess = ok
            val message = Message()
            message.what = 1
            message.obj = bean
            piLiangHandler.sendMessage(message)
        }).start()
    }

    private fun convertImage(src: String, out: String): Boolean {
        // FFmpeg chooses the output format from out's extension, and -y overwrites an existing
        // file.
        val comm = arrayOf("-i", src, "-y", out)
        MyLogUtils.testLog("comm==" + comm.joinToString(" "))
        // The job counts as successful only with return code 0 and a non-empty output file.
        return FFmpegKit.executeWithArguments(comm).returnCode.value == 0 && File(out).length() > 0
    }

    private fun getService(bean: FileInForBean) {
        val d = ApiManage.getApi().getServiceAddress()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(GetServiceErrorFallback)
                .subscribe({ address ->
                    if (nowBean !== bean) return@subscribe
                    // A usable address needs code 1 and data; any other reply is logged whole and
                    // the row fails.
                    if (address.code == 1 && address.data != null) {
                        upFile(address, bean)
                    } else {
                        upLog(Gson().toJson(address), "获取转换地址错误")
                        // View(this) is a detached placeholder; failHint uses the on-screen row
                        // when it finds one.
                        failHint(View(this), bean)
                    }
                }, { e ->
                    upLog("getServiceAddress", "获取转换地址错误==" + e.toString())
                    failHint(View(this), bean)
                })
        mCompositeDisposable.add(d)
    }

    private fun getRequestBody(address: ServiceAddressBean, bean: FileInForBean): MultipartBody {
        // The form's file_key is an MD5 of 20 random digits. The key kept afterwards is the one
        // the server returns.
        var str = ""
        for (index in 1..20) {
            str += (Math.random() * 10).toInt().toString()
        }
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        // Null address fields or user id are sent as empty strings.
        builder.addFormDataPart("userid", mApp.userIdOrDeviceId ?: "")
        builder.addFormDataPart("AppSecret", address.data.appSecret ?: "")
        builder.addFormDataPart("serverid", address.data.serverid ?: "")
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(str))
        builder.addFormDataPart("data_format", geshi)
        val file = File(bean.path)
        // The whole source file is sent as octet-stream under its own name.
        builder.addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
        return builder.build()
    }

    /** Upload (progress 0-120), then the record and the polling. */
    private fun upFile(address: ServiceAddressBean, bean: FileInForBean) {
        progressNumber = 0
        // The ticker adds +3 per second up to 120, about 40 s. Both reply branches stop it.
        upFileDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (progressNumber < 120) {
                        progressNumber += 3
                        bean.progress = progressNumber
                        mAdapter?.notifyItemChanged(bean.mindex)
                    }
                }
        val endPath = if (geshi == "icon") "/img/img2icon" else endPathGeShi
        // The URL is the server address plus the endpoint path, sent with the address's referer.
        val d = ApiManage.getUpFileApi().upFileToServer(getRequestBody(address, bean), address.data.server + endPath, address.data.referer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(UpFileErrorFallback)
                .subscribe({ up ->
                    cancelDisposable(upFileDisposable)
                    if (nowBean !== bean) return@subscribe
                    // On success the server's file_key replaces the local key, a record is
                    // created, and the row jumps to 120 and status 3 before polling.
                    if (up.isSuccess) {
                        mFileKey = up.file_key
                        bean.key = up.file_key
                        createRecord(up.file_key, bean.name, address.data.server, up.handle_type, bean.path)
                        progressNumber = 120
                        bean.progress = progressNumber
                        bean.status = 3
                        mAdapter?.notifyItemChanged(bean.mindex)
                        startCheck(address.data.server, up, bean)
                    } else {
                        upLog(Gson().toJson(up), "上传文件错误==上传失败")
                        failHint(View(this), bean)
                    }
                }, { e ->
                    cancelDisposable(upFileDisposable)
                    upLog(Gson().toJson(address), "上传文件错误==" + e.toString())
                    failHint(View(this), bean)
                })
        mCompositeDisposable.add(d)
    }

    /** Polls the conversion every 5 s (progress 120-240); gives up after 120 polls. */
    private fun startCheck(server: String, up: UpFilesBean, bean: FileInForBean) {
        // The first poll comes after 2 s, then one every 5 s. Ticks 0-119 poll (120 requests), and
        // tick 120, at 602 s, times out.
        checkDisposable = Observable.interval(2, 5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { tick ->
                    if (tick >= 120) {
                        cancelDisposable(checkDisposable)
                        upLog(Gson().toJson(up), "转换文件错误==超时")
                        upRecord("2", up.file_key)
                        failHint(View(this), bean)
                    } else {
                        // At +3 per tick, progress reaches 240 after 40 ticks, about 197 s, then
                        // holds.
                        if (progressNumber < 240) {
                            progressNumber += 3
                            bean.progress = progressNumber
                            mAdapter?.notifyItemChanged(bean.mindex)
                        }
                        checkJieGuo(server, up, bean)
                    }
                }
    }

    private fun checkJieGuo(server: String, up: UpFilesBean, bean: FileInForBean) {
        // The state is fetched from server + "/pollings" with the upload's key and handle type.
        val d = ApiManage.getApi().checkJieGuo("$server/pollings", up.file_key, up.handle_type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(CheckJieGuoErrorFallback)
                .subscribe({ result ->
                    if (nowBean !== bean || isDownStart || !result.isSuccess || result.data == null || result.data.isEmpty()) {
                        return@subscribe
                    }
                    // 3：转换成功，2：转换失败
                    if ("2" == result.data[0].state) {
                        cancelDisposable(checkDisposable)
                        upLog(Gson().toJson(result), "转换文件错误==转换失败")
                        upRecord("2", up.file_key)
                        failHint(View(this), bean)
                    } else if ("3" == result.data[0].state) {
                        // Set before the download starts, so any poll reply still in flight is
                        // dropped.
                        isDownStart = true
                        cancelDisposable(checkDisposable)
                        getDownFile(up.file_key, bean)
                    }
                }, CheckJieGuoErrorConsumer)
        mCompositeDisposable.add(d)
    }

    /** Download (progress 240-358); PiLiangDownFileConsumer finishes the row. */
    private fun getDownFile(fileKey: String, bean: FileInForBean) {
        // Status 4 and progress 240 mark the download phase. The ticker adds +2 per second up to
        // 358, about 59 s.
        bean.status = 4
        progressNumber = 240
        bean.progress = progressNumber
        mAdapter?.notifyItemChanged(bean.mindex)
        downDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (progressNumber < 358) {
                        progressNumber += 2
                        bean.progress = progressNumber
                        mAdapter?.notifyItemChanged(bean.mindex)
                    }
                }
        val d = ApiManage.getApi().getDownFile(fileKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(GetDownFileErrorFallback)
                .subscribe(PiLiangDownFileConsumer(this, bean, findViewById(R.id.activity_piliang_rv)), io.reactivex.functions.Consumer { e ->
                    upLog(fileKey, "获取下载地址错误==" + e.toString())
                    upRecord("2", fileKey)
                    cancelDisposable(downDisposable)
                    failHint(View(this), bean)
                })
        mCompositeDisposable.add(d)
    }

    /**
     * PiLiangDownFileConsumer reads this for its upRecord calls.
     */
    fun getFileKey(): String {
        return mFileKey
    }

    /**
     * Accepts null and already disposed handles, so it can be called more than once.
     */
    fun cancelDisposable(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    /** Stops the item being processed (its requests, tickers and download). */
    fun cleanData() {
        cancelDisposable(yasuoDisposable)
        cancelDisposable(upFileDisposable)
        cancelDisposable(checkDisposable)
        cancelDisposable(downDisposable)
        // clear() disposes the pending requests but keeps the composite usable for the next row's
        // requests.
        mCompositeDisposable.clear()
        DownLoadManager.getInstance().clearDown()
        // With nowBean null, callbacks still pending for the old row return early.
        nowBean = null
        isDownStart = false
        progressNumber = 0
    }

    /** Marks the row failed (retry shows on it) and goes on with the next one; view is the row, if known. */
    fun failHint(view: View, bean: FileInForBean) {
        cancelDisposable(yasuoDisposable)
        cancelDisposable(upFileDisposable)
        cancelDisposable(checkDisposable)
        cancelDisposable(downDisposable)
        // Status -1 counts as finished in isRunning and in the progress bar.
        bean.status = -1
        mAdapter?.notifyItemChanged(bean.mindex)
        // The row on screen shows its status line at once, before the adapter binds it again.
        val row = findViewById<RecyclerView>(R.id.activity_piliang_rv).findViewHolderForAdapterPosition(bean.mindex)?.itemView ?: view
        row.findViewById<View>(R.id.item_piliang_list_initlayout)?.visibility = View.VISIBLE
        row.findViewById<View>(R.id.item_piliang_list_startlayout)?.visibility = View.GONE
        // Only a failure of the current row unlocks the queue; a failure for another row leaves
        // the current one running.
        if (nowBean === bean) {
            nowBean = null
            start = false
        }
        modifyprogressbar()
        MyToastUtils.showToast(bean.name + if (toolTitle.contains("压缩")) " 压缩失败" else " 转换失败")
        // A HandleMessageRunnable is posted after 1 s.
        Handler().postDelayed(HandleMessageRunnable(this), 1000)
    }

    private fun isRunning(): Boolean {
        // Only statuses 2 and -1 are finished. For example, rows with 2, -1 and 0 still count as
        // running.
        return fileList?.any { it.status == 0 || it.status == 1 || it.status == 3 || it.status == 4 || it.status == 5 } ?: false
    }

    /** The overall progress: finished rows of all rows. */
    fun modifyprogressbar() {
        val list = fileList ?: return
        val done = list.count { it.status == 2 }
        val fail = list.count { it.status == -1 }
        val progressbar = findViewById<ProgressBar>(R.id.activity_piliang_progressbar)
        // The max is at least 1, so an empty list never gives a bar with max 0.
        progressbar.max = Math.max(1, list.size)
        // Failed rows fill the bar too. For example, 5 rows with 2 done and 1 failed show 3/5 and
        // "已完成 2/5，失败 1".
        progressbar.progress = done + fail
        var text = "已完成 " + done + "/" + list.size
        if (fail > 0) {
            text += "，失败 " + fail
        }
        findViewById<TextView>(R.id.activity_piliang_progress_text).text = text
        findViewById<TextView>(R.id.activity_piliang_ok).text = if (isRunning()) "处理中…" else "完成"
    }

    /** Row count after a row was removed; positions are renumbered. */
    fun upDataBottomNumber() {
        val list = fileList ?: return
        list.forEachIndexed { index, bean -> bean.mindex = index }
        findViewById<TextView>(R.id.activity_piliang_number).text = "共" + list.size + "张图片"
        modifyprogressbar()
    }

    /**
     * Public so PiLiangDownFileConsumer can report status "3" or "2" for a key.
     */
    fun upRecord(status: String, key: String?) = sendRecordStatus(status, key)

    fun upLog(info: String, des: String) = sendErrorLog(info, des)

    private fun createRecord(key: String, name: String, server: String, handleType: String, path: String) {
        // The size sent is the source file's length as text; File.length() is 0 for a missing
        // file.
        ApiManage.getApi().createFileRecord(key, name, server, handleType, File(path).length().toString(), mApp.appChannel,
                mApp.imei, mApp.token, MyUtils.getPhoneBrand(), AppUtils.getAppPackageName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(PiLiangCreateRecordErrorFallback)
                .subscribe(PiLiangCreateRecordSuccessConsumer, PiLiangCreateRecordErrorConsumer)
    }

    /** Shows the finished image, or the picked one while it is not done. */
    fun goToYuLan(bean: FileInForBean) {
        // For example, a done row with a newFilePath shows the result; any other row shows the
        // picked file.
        val path = if (bean.status == 2 && !bean.newFilePath.isNullOrEmpty()) bean.newFilePath else bean.path
        // The extension, in upper case, must occur within FilesImageManager.image, and
        // isImageDefault paths are refused too.
        if (!FilesImageManager.image.uppercase(Locale.getDefault()).contains(MyUtils.getFileType(path).uppercase(Locale.getDefault()))
                || FilesImageManager.getInstance().isImageDefault(path)) {
            MyToastUtils.showToast("该文件不支持预览!")
            return
        }
        val intent = Intent(this, ImageDetailsActivity::class.java)
        // ImageDetailsActivity receives a JSON list holding one {"url": path} entry.
        intent.putExtra("data", Gson().toJson(listOf(mapOf("url" to path))))
        startActivity(intent)
    }

    /** Shares the result file with the system chooser. */
    fun localShare(bean: FileInForBean) {
        val path = bean.newFilePath
        // Only done rows whose result file still exists can be shared.
        if (bean.status != 2 || path.isNullOrEmpty() || !File(path).exists()) {
            MyToastUtils.showToast("本地文件不存在!")
            return
        }
        val file = File(path)
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.type = FilesImageManager.getInstance().getType(path)
        // The receiving app gets read access to the content URI through this flag.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(shareIntent, "分享" + file.name + "到"))
    }

    /** Server results: share the file itself or copy its download link. */
    fun showShareDialog(bean: FileInForBean) {
        // One dialog is reused; its content and listeners are set again on every call, so they act
        // on the bean passed this time.
        if (shareDialog == null) {
            shareDialog = AlertDialog.Builder(this).create()
        }
        shareDialog!!.show()
        shareDialog!!.setCanceledOnTouchOutside(true)
        val window = shareDialog!!.window ?: return
        // The custom layout is set after show(), once the dialog has built its own content.
        window.setContentView(R.layout.dialog_piliang_share)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        window.setBackgroundDrawableResource(R.color.transparency)
        window.findViewById<TextView>(R.id.dialog_piliang_share_file).setOnClickListener {
            shareDialog?.dismiss()
            localShare(bean)
        }
        window.findViewById<TextView>(R.id.dialog_piliang_share_link).setOnClickListener {
            shareDialog?.dismiss()
            if (bean.downUrl.isNullOrEmpty()) {
                MyToastUtils.showToast("暂无下载链接")
            } else {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("url", bean.downUrl))
                MyToastUtils.showToast("下载链接已复制")
            }
        }
        window.findViewById<TextView>(R.id.dialog_piliang_share_cancel).setOnClickListener { shareDialog?.dismiss() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // cleanData stops the requests and tickers, and removing the handler's messages drops a
        // pending message 1 from the worker thread.
        cleanData()
        piLiangHandler.removeCallbacksAndMessages(null)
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
