/*
 * Runs the shared path of a server-side document job: startClick refreshes the free count, then
 * countGate sends guests to freeGate and signed-in users through getInfor and inforGate, which
 * apply the free, size and VIP daily limits before goConvert. goConvert fetches the
 * conversion-server address and hands it to the subclass's onService, which builds the form with
 * body and starts runJob. runJob uploads the file, records it and starts poll, and checked turns
 * the poll answers into a download or a fail. fileKey is shared by body, runJob, poll and the
 * records and logs, and pollDisposable lets fail, checked and onDestroy stop the polling.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.EncryptUtils
import com.google.gson.Gson
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.CheckFileResultBean
import com.pritevex.tpzh.bean.DownFileInForBean
import com.pritevex.tpzh.bean.FileCountBean
import com.pritevex.tpzh.bean.MyBean
import com.pritevex.tpzh.bean.ServiceAddressBean
import com.pritevex.tpzh.bean.UpFilesBean
import com.pritevex.tpzh.manager.AdUtils
import com.pritevex.tpzh.manager.UpSingleFileManager
import com.pritevex.tpzh.manager.YouMengManager
import com.pritevex.tpzh.retrofitService.ApiManage
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Shared part of the document tools (single and batch conversions, merges): the free-use / VIP
 * gate before a job, the conversion-server address, the multipart upload, polling the result,
 * the file records and error logs. A subclass says what its job weighs (jobSize) and what it does
 * once the server address is known (onService). Layouts use the ids doc_title_back,
 * doc_title_text and doc_hint.
 */
abstract class DocBaseActivity : BaseActivity<BasePresent>() {
    /**
     * DocConvertActivity sets these from its extras; toolTitle is shown in the title bar and
     * passed to the result screen, and type goes to the VIP hint and the result screen.
     */
    var toolTitle = ""
    var type = ""
    var pwd = ""
    /** file_key of the current job on the conversion server, empty before the upload. */
    var fileKey = ""
    /**
     * The 2 s polling timer of the running job; null until the first poll, and disposed by fail,
     * by a done state in checked and in onDestroy.
     */
    private var pollDisposable: Disposable? = null

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    /** Bytes of the files of this job, checked against the size limits of the gate. */
    abstract fun jobSize(): Long

    /** Called with a usable conversion-server address. */
    abstract fun onService(bean: ServiceAddressBean)

    /** Runs the job once the gate passed. Jobs done on the device override it. */
    open fun goConvert() {
        // The dialog stays up until getService's answer dismisses it.
        showDialog()
        getService()
    }

    fun initTitle() {
        // Pads the custom title bar by the status-bar height, so the layout must also contain
        // layout_status_height.
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<TextView>(R.id.doc_title_text).text = toolTitle
        findViewById<View>(R.id.doc_title_back).setOnClickListener { finish() }
    }

    /** The start button: refresh the free count, then the gate decides. */
    fun startClick() {
        showDialog()
        getFileCount("2")
    }

    /** Mode "1" only stores the free count, mode "2" goes on into the gate. */
    open fun getFileCount(mType: String) {
        // onErrorReturn replaces a failed request with the bean GetFileCountErrorFunction builds,
        // so the subscriber has no error path and countGate always runs.
        ApiManage.getApi()
            .getCount(mApp.imei, "0", "1", "", "0")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(GetFileCountErrorFunction)
            .subscribe(Consumer<FileCountBean> { countGate(it, mType) })
    }

    private fun countGate(bean: FileCountBean?, mType: String) {
        dismissDialog()
        // A failed count ends mode "1" silently; only the start button (mode "2") shows the toast.
        if (bean == null || bean.code != 1) {
            if (mType == "2") MyToastUtils.showToast("服务异常!")
            return
        }
        // Stored before the mode check, so both modes refresh the free count that freeGate reads.
        App.mianfeiwenjian = bean.data
        if (mType != "2") return
        // An empty token means a guest, who gets the guest limit without the server being asked
        // for user data.
        if (mApp.token.isNotEmpty()) {
            showDialog()
            getInfor()
        } else {
            freeGate("youkecishu", App.youkecishu)
        }
    }

    /** Guests (key "youkecishu") and non-VIP users ("usercishu") convert while under their limit. */
    private fun freeGate(key: String, limit: Int) {
        // Both the local counter under key and the server's free count must be under limit: with
        // limit 3, a stored 2 and a server count of 2 pass (2 < 3, 2 <= 2), while either one at 3
        // leads to the VIP hint.
        if (spUtils.getInt(key, 0) < limit && App.mianfeiwenjian <= limit - 1) {
            // The size limit is checked before any other dialog, so an oversized job only shows
            // the size hint.
            if (overSize()) return
            if (AdUtils.isPDFMaJia(this)) {
                // One button opens OpenVipActivity, the other goes on with goConvert anyway.
                showDecodeHintDialog("非会员用户仅支持转换文档前" + App.OtherFreePage + "页,<br />如需转换全部内容请开通会员。",
                    View.OnClickListener { startActivity(Intent(this, OpenVipActivity::class.java)) },
                    View.OnClickListener { goConvert() })
            } else {
                goConvert()
            }
        } else {
            // The event is reported before the size check, so it is sent even when the size hint
            // is what the user sees.
            YouMengManager.getInstance().sendVipHint(this, type)
            if (overSize()) return
            showVipHintDialog(type)
        }
    }

    /** The 100 MB limit of guests and non-VIP users; shows the hint when the job is over it. */
    private fun overSize(): Boolean {
        // 100 * 1024 * 1024 = 104,857,600 bytes; a job of exactly that size passes, one byte more
        // does not.
        if (jobSize() > 100 * 1024 * 1024L) {
            showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
            return true
        }
        return false
    }

    /**
     * Fetches the signed-in user's data for inforGate; a failed request becomes the bean from
     * GetInforErrorFunction.
     */
    fun getInfor() {
        ApiManage.getApi()
            .getMy(mApp.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(GetInforErrorFunction)
            .subscribe(Consumer<MyBean> { inforGate(it) })
    }

    private fun inforGate(it: MyBean) {
        dismissDialog()
        // Code 401 treats the user as a guest and applies the guest limit instead of failing.
        if (it.code == 401) {
            freeGate("youkecishu", App.youkecishu)
            return
        }
        // The server's msg is shown only for a non-1 code that carries one; a missing data object
        // gets the generic text.
        if (it.code != 1 || it.data == null) {
            MyToastUtils.showToast(if (it.code != 1 && it.msg != null) it.msg else "获取我的信息失败!")
            return
        }
        // These App fields and the saved isVip flag are written on every successful answer, before
        // the VIP branch, so later screens see the current status.
        App.isVip = it.data.isvip
        App.vip_type = it.data.vip_type
        App.getApp().userId = it.data.user_id
        App.vip_times = it.data.vip_times
        App.free_times = it.data.free_times
        spUtils.put("isVip", App.isVip)
        // Anything but "1" is a non-VIP and gets the user limit.
        if (it.data.isvip != "1") {
            freeGate("usercishu", App.usercishu)
            return
        }
        if (it.data.vip != null) {
            App.vipName = it.data.vip.name
            // Without package_auth the App limits keep the values they already had.
            if (it.data.vip.package_auth != null) {
                App.Viplimit = it.data.vip.package_auth.file_maxsize.toInt()
                App.VipDayCiShu = it.data.vip.package_auth.file_limit_num.toInt()
                App.VipShuiYin = it.data.vip.package_auth.have_watermark.toInt()
                App.VipHeBing = it.data.vip.package_auth.table_merge.toInt()
                App.VipPiLiang = it.data.vip.package_auth.batch_process.toInt()
            }
        }
        // Viplimit is in MB: with 200 the job may be up to 200 * 1024 * 1024 = 209,715,200 bytes.
        if (jobSize() > App.Viplimit * 1024L * 1024L) {
            showVipSizeHintDialog(jobSize())
            return
        }
        // A daily limit of 0 means unlimited; otherwise today's count is fetched first.
        if (App.VipDayCiShu == 0) {
            goConvert()
        } else {
            showDialog()
            checkTodayCount()
        }
    }

    /** The VIP daily limit: goes on while today's count is under App.VipDayCiShu. */
    fun checkTodayCount() {
        ApiManage.getApi()
            .getCount(mApp.imei, "0", "0", "1", "1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(GetTodayCountErrorFunction)
            .subscribe(Consumer<FileCountBean> {
                dismissDialog()
                if (it.code != 1) {
                    MyToastUtils.showToast(it.msg ?: "服务异常!")
                } else if (it.data < App.VipDayCiShu) {
                    // Reached while today's count is under the limit: with VipDayCiShu 5, a count
                    // of 4 converts here, while 5 shows the number hint.
                    goConvert()
                } else {
                    showNumberHintDialog()
                }
            })
    }

    fun getService() {
        // Hides the contact hint an earlier fail() may have shown; the ?. lets layouts without
        // doc_hint pass.
        findViewById<TextView>(R.id.doc_hint)?.visibility = View.GONE
        ApiManage.getApi().getServiceAddress()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(GetServiceErrorFunction)
            .subscribe(Consumer<ServiceAddressBean> {
                dismissDialog()
                if (it.code == 1 && it.data != null) {
                    onService(it)
                } else {
                    // Code 1 without data gets its own text; otherwise the server msg is shown, or
                    // a generic one when it is null.
                    fail(if (it.code == 1) "获取转换地址失败!" else it.msg ?: "服务异常!")
                }
            })
    }

    /** Ends a job that went wrong: closes the dialog, shows the contact hint and a toast. */
    fun fail(msg: String) {
        // Stopping the polling first makes checked drop any answer that arrives later.
        pollDisposable?.dispose()
        dismissDialog()
        val hint = findViewById<TextView>(R.id.doc_hint)
        if (hint != null) {
            hint.visibility = View.VISIBLE
            hint.text = Html.fromHtml("转换遇到问题,请联系客服处理。<font color=\"#0265FF\">联系客服。</font>")
        }
        MyToastUtils.showToast(msg)
    }

    /**
     * The upload form of the conversion server; every call makes a new file_key (MD5 of 20
     * random digits). Files are sent in list order as "file" parts.
     */
    fun body(bean: ServiceAddressBean, files: List<File>, fields: Map<String, String>): MultipartBody {
        // 20 digits from 0 to 9 drawn with Math.random, then hashed into a hex MD5 string.
        var str = ""
        for (index in 1..20) {
            str += (Math.random() * 10).toInt().toString()
        }
        // Written into the shared fileKey, so body has to be called right before runJob for the
        // same file, as DocConvertActivity does.
        fileKey = EncryptUtils.encryptMD5ToString(str)
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        // A null user id, AppSecret or serverid is sent as an empty field rather than left out.
        builder.addFormDataPart("userid", mApp.userIdOrDeviceId ?: "")
        builder.addFormDataPart("AppSecret", bean.data.appSecret ?: "")
        builder.addFormDataPart("serverid", bean.data.serverid ?: "")
        builder.addFormDataPart("file_key", fileKey)
        // Subclass fields come after the fixed ones and before the files; a key repeated here adds
        // a second part rather than replacing the first.
        for ((key, value) in fields) {
            builder.addFormDataPart(key, value)
        }
        for (file in files) {
            // Each file is streamed from disk as octet-stream under its own file name.
            builder.addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
        }
        return builder.build()
    }

    /**
     * Upload, then poll every 2 s (at most 10 minutes) until the server reports state "3" (done,
     * its download info goes to done) or "2" (failed). name and size go into the file record.
     */
    fun runJob(bean: ServiceAddressBean, body: MultipartBody, endPath: String, name: String, size: Long, done: Consumer<DownFileInForBean>) {
        showDialog()
        setDialogText("正在上传文件…")
        // The upload URL is the server address plus endPath, e.g. server + "/doc/pdftoword", and
        // the referer from the address bean is sent along.
        ApiManage.getUpFileApi().upFileToServer(body, bean.data.server + endPath, bean.data.referer)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(UpFileErrorFallback)
            .subscribe(Consumer<UpFilesBean> {
                if (it.isSuccess) {
                    // The server's file_key replaces the local one when present; the record, the
                    // polling, the download and gotoSuccess all use the resulting fileKey.
                    if (!it.file_key.isNullOrEmpty()) fileKey = it.file_key
                    createFileRecord(mApp, fileKey, name, bean.data.server, it.handle_type, size)
                    setDialogText("正在转换文件…")
                    poll(bean.data.server, it, done)
                } else {
                    // The whole address bean is logged as JSON along with the error text.
                    upLog(Gson().toJson(bean), "上传文件错误")
                    fail("上传失败!")
                }
            })
    }

    private fun poll(server: String, up: UpFilesBean, done: Consumer<DownFileInForBean>) {
        // A new job cancels the timer of an earlier one.
        pollDisposable?.dispose()
        pollDisposable = Observable.interval(2, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Long> {
                // Ticks start at 0 two seconds after subscribing, so tick 300 arrives at 602 s,
                // about ten minutes, and the record is then marked failed with status "2".
                if (it >= 300) {
                    upRecord("2", fileKey)
                    upLog(Gson().toJson(up), "转换文件错误==超时")
                    fail("转换失败!")
                } else {
                    // A request goes out on every tick without waiting for the previous one, so
                    // answers can overlap or arrive out of order, which checked has to handle.
                    ApiManage.getApi().checkJieGuo("$server/pollings", fileKey, up.handle_type)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn(CheckJieGuoErrorFunction)
                        .subscribe(Consumer<CheckFileResultBean> { result -> checked(result, up, done) }, CheckJieGuoErrorConsumer)
                }
            })
    }

    /** Polls can overlap, so only the first answer after the end of the polling is acted on. */
    private fun checked(result: CheckFileResultBean, up: UpFilesBean, done: Consumer<DownFileInForBean>) {
        // Drops answers once pollDisposable is null or disposed, as well as failed or empty
        // answers, which simply wait for the next tick.
        if (pollDisposable?.isDisposed != false || !result.isSuccess || result.data.isNullOrEmpty()) return
        // Only the first entry's state counts; any state other than "3" or "2" keeps the polling
        // going.
        when (result.data[0].state) {
            "3" -> {
                // Disposed before the download so overlapping answers are dropped and the download
                // starts only once.
                pollDisposable?.dispose()
                setDialogText("正在下载文件…")
                // done receives both real answers and the fallback of GetDownFileErrorFunction;
                // only an error that still reaches the subscriber calls fail.
                ApiManage.getApi().getDownFile(fileKey)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(GetDownFileErrorFunction)
                    .subscribe(done, Consumer<Throwable> { fail("下载失败!") })
            }
            "2" -> {
                // fail disposes the polling here, so a second "2" answer is ignored.
                upRecord("2", fileKey)
                upLog(Gson().toJson(up), "转换文件错误==转换失败")
                fail("转换失败!")
            }
        }
    }

    fun upLog(info: String, des: String) = sendErrorLog(info, des)

    /** status "2" marks the record of key as failed. */
    fun upRecord(status: String, key: String?) = sendRecordStatus(status, key)

    /** Opens the result screen for path and closes this one. */
    fun gotoSuccess(path: String, down: String) {
        dismissDialog()
        // Passes fileKey and type along, and finish() removes this screen so Back from the result
        // does not return to it.
        val intent = Intent(this, ConvertSuccessActivity::class.java)
        intent.putExtra("path", path)
        intent.putExtra("title", toolTitle)
        intent.putExtra("down", down)
        intent.putExtra("filekey", fileKey)
        intent.putExtra("type", type)
        startActivity(intent)
        finish()
    }

    /**
     * Disposing stops the interval, which would otherwise keep polling and calling fail or done on
     * a finished screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        pollDisposable?.dispose()
        // Clears the data held by UpSingleFileManager when the screen goes.
        UpSingleFileManager.getInstance().cleanData()
    }
}
