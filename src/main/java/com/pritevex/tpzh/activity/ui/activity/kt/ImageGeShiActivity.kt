/*
 * Converts one image file to a user-chosen format, either locally with FFmpegKit (some TIF cases)
 * or by uploading it to a conversion server. onCreate reads the file info and tool title from the
 * Intent; the title decides which format buttons show and the starting format, and the radio
 * listeners keep geshi current. A start click passes through a chain of gates before either
 * starttifzh or getService runs, or a hint dialog is shown instead. The gates are a free-file
 * count (getFileCount), login and membership (getInfor), a VIP daily count (checkTodayCount) and
 * local guest/user counters. starttifzh writes key, savePath and isSuccess and reports through
 * handler; getService hands getRequestBody and getEndPaths to UpSingleFileManager.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.arthenica.ffmpegkit.FFmpegKit
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.BaseSocketBean
import com.pritevex.tpzh.bean.FileCountBean
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.bean.MyBean
import com.pritevex.tpzh.bean.ServiceAddressBean
import com.pritevex.tpzh.manager.AdUtils
import com.pritevex.tpzh.manager.FilesImageManager
import com.pritevex.tpzh.manager.UpSingleFileManager
import com.pritevex.tpzh.manager.YouMengManager
import com.pritevex.tpzh.retrofitService.ApiManage
import com.pritevex.tpzh.utils.FlowRadioGroup
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyLogUtils
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ImageGeShiActivity : BaseActivity<BasePresent>() {
    /**
     * File being converted, parsed from the "data" extra; starttifzh and getRequestBody
     * dereference it with !!, so it must be set before any conversion starts.
     */
    var mBean: FileInForBean? = null
    /**
     * Tool title from the Intent. It picks the visible formats, the analytics event, the server
     * path in getEndPaths and whether the TIF local route applies. Java code sees its setter as
     * setTitle(String), next to Activity's setTitle overloads for CharSequence and int.
     */
    @set:JvmName("setTitle")
    var toolTitle = ""
    var pwd = ""
    /**
     * Starts as the generic image path; onCreate and the activity_image_geshi_geshi group
     * overwrite it.
     */
    var endPath = "/img/img2img"
    /**
     * Tag passed to analytics, the VIP hint dialog, the upload manager and the success screen.
     */
    var type = "imagegeshi"
    /**
     * Target extension. It is sent as data_format to the server and used as the output extension
     * for FFmpeg.
     */
    var geshi = "jpg"
    /**
     * Record key generated in starttifzh and shared by createRecord, upRecord and the success
     * screen's "filekey" extra.
     */
    var key = ""
    var savePath=""
    /**
     * Written by the FFmpeg worker thread before it posts message 1, and read by handler on the
     * main thread.
     */
    var isSuccess=false
    /**
     * Built during construction on the main thread, so the no-argument Handler binds to the main
     * Looper. The worker thread in starttifzh can therefore hand its result to UI code here.
     */
    val handler: Handler = object : Handler(){
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Message 1 is the only one handled; starttifzh sends it once FFmpeg returns.
            if (msg?.what==1){
                dismissDialog()
                if (isSuccess){
                    // On success the result screen gets the local output path, an empty "down"
                    // value and the record key. finish() then drops this screen from the back
                    // stack.
                    val intent = Intent(this@ImageGeShiActivity, ConvertSuccessActivity::class.java)
                    intent.putExtra("path", savePath)
                    intent.putExtra("title", toolTitle)
                    intent.putExtra("down", "")
                    intent.putExtra("filekey", key)
                    intent.putExtra("type", type)
                    startActivity(intent)
                    finish()
                }else{
                    MyToastUtils.showToast("转换失败!")
                    // Marks the record made by createRecord with status "2" after a failed local
                    // conversion.
                    upRecord("2")
                }
            }
        }
    }
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_ge_shi)
        // Sizes the spacer view to the status bar height so content starts below it.
        findViewById<View>(R.id.layout_status_height).layoutParams.height= MyUtils.getStatusBarHeight(this)
        mBean = Gson().fromJson(intent.getStringExtra("data"),FileInForBean::class.java)
        // Both extras are required: !! throws NullPointerException if "title" or "password" is
        // missing from the Intent.
        toolTitle = intent.getStringExtra("title")!!
        pwd = intent.getStringExtra("password")!!
        findViewById<TextView>(R.id.activity_image_geshi_name).text=mBean?.name
        findViewById<TextView>(R.id.activity_image_geshi_size).text=MyUtils.FormetFileSize(mBean?.size!!)
        findViewById<TextView>(R.id.activity_image_geshi_name).isSelected=true
        // For OFD and TIF titles, the preview is an image FilesImageManager picks from the file
        // type, not the file itself. Every other title loads the file path directly.
        if (toolTitle=="OFD转图片"||toolTitle=="TIF转图片"){
            ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(this,MyUtils.getFileType(mBean?.path),2),findViewById(R.id.activity_image_geshi_image),R.drawable.image_default)
        }else{
            ImageLoadUtils.loadImage(mBean?.path,findViewById(R.id.activity_image_geshi_image),R.drawable.image_default)
        }
        findViewById<TextView>(R.id.activity_image_geshi_title).text=toolTitle;
        findViewById<ImageView>(R.id.activity_image_geshi_back).setOnClickListener { finish() }
        // The title checks below are separate ifs, each showing or hiding format buttons for one
        // tool. Titles matching none keep the layout's defaults.
        if (toolTitle=="图片格式转换"){
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_heic).visibility= View.VISIBLE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_webp).visibility= View.VISIBLE
        }
        if (toolTitle=="JPG转PNG"){
            // The format group's listener is attached further down, so checking png here does not
            // reach it; geshi is set by hand to match the checked button.
            geshi="png"
            findViewById<FlowRadioGroup>(R.id.activity_image_geshi_RadioGroup).clearCheck()
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_png).isChecked=true
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_jpg).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_jepg).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_gif).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_bmp).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_wmf).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_tif).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_emf).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_icon).visibility= View.GONE
        }
        if (toolTitle=="RAW转图片"){
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_gif).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_bmp).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_wmf).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_tif).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_emf).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_icon).visibility= View.GONE
        }
        // HEIC and OFD also switch endPath to their own server paths.
        if (toolTitle=="HEIC转图片"){
            endPath="/img/heic2img"
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_icon).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_heic).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_webp).visibility= View.GONE
        }
        if (toolTitle=="OFD转图片"){
            endPath="/ofd/ofd2img"
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_jepg).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_gif).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_bmp).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_wmf).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_tif).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_emf).visibility= View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_icon).visibility= View.GONE
        }
        // Maps four buttons of this second group to server paths; other ids leave endPath as it
        // was.
        findViewById<RadioGroup>(R.id.activity_image_geshi_geshi).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.activity_image_geshi_bmp -> endPath="/img/img2bmp"
                R.id.activity_image_geshi_icon -> endPath="/img/img2icon"
                R.id.activity_image_geshi_jpg -> endPath="/img/img2jpg"
                R.id.activity_image_geshi_png -> endPath="/img/img2png"
            }
        }
        // Maps each format button to its extension; the button with id ..._jepg yields "jpeg". Ids
        // not listed leave geshi unchanged.
        findViewById<FlowRadioGroup>(R.id.activity_image_geshi_RadioGroup).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.activity_image_geshi_tif_bmp -> geshi="bmp"
                R.id.activity_image_geshi_tif_gif -> geshi="gif"
                R.id.activity_image_geshi_tif_heic -> geshi="heic"
                R.id.activity_image_geshi_tif_webp -> geshi="webp"
                R.id.activity_image_geshi_tif_icon -> geshi="icon"
                R.id.activity_image_geshi_tif_jpg -> geshi="jpg"
                R.id.activity_image_geshi_tif_png -> geshi="png"
                R.id.activity_image_geshi_tif_wmf -> geshi="wmf"
                R.id.activity_image_geshi_tif_jepg -> geshi="jpeg"
                R.id.activity_image_geshi_tif_tif -> geshi="tif"
                R.id.activity_image_geshi_tif_emf -> geshi="emf"
            }
        }
        // Sends the file-details analytics event once per onCreate.
        YouMengManager.getInstance().sendFileDetails(this,type)
        findViewById<TextView>(R.id.activity_image_geshi_ok).setOnClickListener {
            // Every start click is logged with the chosen format. The event name depends on
            // toolTitle.
            val map = HashMap<String, String>()
            map["type"] = geshi
            map["piliang"] = "非批量"
            if (toolTitle.equals("HEIC转图片")){
                MobclickAgent.onEvent(this, "click_heictoimage_start",map) //开始转换
            }else if (toolTitle.equals("RAW转图片")){
                MobclickAgent.onEvent(this, "click_rawtoimage_start",map) //开始转换
            }else if (toolTitle.equals("JPG转PNG")){
                MobclickAgent.onEvent(this, "click_jpgtopng_start",map) //开始转换
            }else if (toolTitle.equals("OFD转图片")){
                MobclickAgent.onEvent(this, "click_ofdtoimage_start",map) //开始转换
            }else{
                MobclickAgent.onEvent(this, "click_tpgszh_start",map) //开始转换
            }
            // When the cached free-file count is 0 and AdUtils.isNoVideo() is true, the count is
            // refetched first. Mode "2" makes getFileCount continue with the same gating once the
            // new count arrives.
            if (App.mianfeiwenjian==0&&AdUtils.isNoVideo()){
                showDialog()
                getFileCount("2")
            }else{
                // Logged-in users are routed by getInfor, which decides by membership.
                if (mApp.token.isNotEmpty()){//先判断是否登录
                    showDialog()
                    getInfor()
                }else{//游客判断是否已经达到总次数
                    // Guest rule: the stored "youkecishu" must be below App.youkecishu and
                    // App.mianfeiwenjian at most App.youkecishu - 1. Example with App.youkecishu 3
                    // and stored count 1: mianfeiwenjian 2 passes (1<3, 2<=2); mianfeiwenjian 3 is
                    // refused.
                    if (spUtils.getInt("youkecishu",0) < App.youkecishu&&App.mianfeiwenjian<= App.youkecishu-1) {//未达到最高次
                        // Limit is 100 * 1024 * 1024 = 104857600 bytes. TIF files are exempt
                        // because they may be converted locally.
                        if (FileUtils.getFileLength(mBean?.path)>100 * 1024 * 1024&&toolTitle!="TIF转图片"){
                            showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。",null,null)
                            return@setOnClickListener
                        }
                        // TIF into a format that isNoFFmpegFormat rejects is converted on the
                        // device; everything else goes to the server.
                        if (toolTitle=="TIF转图片"&&!FilesImageManager.getInstance().isNoFFmpegFormat(geshi)){
                            showDialog()
                            starttifzh()
                        }else{
                            showDialog()
                            getService()
                        }
                    }else{
                        // Over the guest limit, the size check still runs first. An oversized file
                        // gets the size message rather than the VIP offer.
                        YouMengManager.getInstance().sendVipHint(this,type)
                        if (FileUtils.getFileLength(mBean?.path)>100 * 1024 * 1024&&toolTitle!="TIF转图片"){
                            showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。",null,null)
                            return@setOnClickListener
                        }
                        showVipHintDialog(type)
                    }
                }
            }
        }
        // On open, refreshes the free-file count in mode "1", which only stores it and starts
        // nothing.
        if (App.mianfeiwenjian==0&&AdUtils.isNoVideo()){
            getFileCount("1")
        }
        // Only opens customer service when the hint text contains "联系客服". getService hides this
        // view and shows it again on failure, and the upload manager also receives it.
        findViewById<TextView>(R.id.activity_image_geshi_hint).setOnClickListener {
            val view = findViewById<TextView>(R.id.activity_image_geshi_hint)
            if (view.text.toString().contains("联系客服")){
                val intent = Intent(this@ImageGeShiActivity, CustomerServiceActivity::class.java)
                startActivity(intent)
            }
        }
    }

    //FFMPEG 本地转换 tif 转图片
    fun starttifzh(){
        // Output name swaps the source extension for geshi; for example "photo.tif" with png
        // becomes "photo.png" before cheCkName is applied against App.APP_DOWN_PATH.
        val ext = "."+MyUtils.getFileType(mBean?.name)
        val name = MyUtils.cheCkName(mBean!!.name.replace(ext,"."+geshi),App.APP_DOWN_PATH)
        // Key is the lowercase hex MD5 of imei, output name, current millis and a 10-character
        // random code. This gives 32 characters, distinct per attempt.
        key = EncryptUtils.encryptMD5ToString(mApp.imei+name+System.currentTimeMillis().toString()+MyUtils.getRandomCode(10)).lowercase(Locale.getDefault())
        // The record is created before the conversion runs, so a failure can later update it
        // through upRecord.
        createRecord(name,"img2img")
        savePath=App.APP_DOWN_PATH+name
        // "-y" lets FFmpeg overwrite an existing output file; the output format follows savePath's
        // extension.
        val comm = arrayOf<String>("-i", mBean!!.path, "-y", savePath)
        MyLogUtils.testLog("comm=="+comm.joinToString(" "))
        // executeWithArguments blocks until FFmpeg exits, so it runs on a new thread. The thread
        // sets isSuccess before sending the message, so handler reads this run's result.
        Thread(Runnable {
            val returnCode = FFmpegKit.executeWithArguments(comm).returnCode
            // A return code value of 0 means FFmpeg succeeded; any other value is treated as
            // failure.
            isSuccess=returnCode.value==0
            val message = Message()
            message.what=1
            handler.sendMessage(message)
        }).start()
    }

    /**
     * Fire-and-forget record of a local conversion, carrying the source file length in bytes as a
     * string. onErrorReturn turns a failed call into an empty BaseSocketBean, so the bare
     * subscribe() never receives an error.
     */
    fun createRecord(name:String,type: String){
        val PackageName = AppUtils.getAppPackageName()
        ApiManage.getApi().createFileRecord(key,name,"local",type, FileUtils.getFileLength(mBean?.path).toString(),mApp.appChannel,mApp.imei,mApp.token,MyUtils.getPhoneBrand(),PackageName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                BaseSocketBean()
            }.doOnNext {
            }
            .doOnError {
            }
            .subscribe()
    }
    /**
     * Updates the record for key with the given status; the handler calls it with "2" on failure.
     */
    fun upRecord(status: String){
        ApiManage.getApi().upFileRecord(key, status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                BaseSocketBean()
            }
            .doOnNext {
                MyLogUtils.testLog("更新成功!")
            }
            .doOnError {

            }.subscribe()
    }
    /**
     * Chooses the server path from the title alone. Under "图片格式转换", geshi "icon" gives
     * "/img/img2icon" and "png" gives "/img/img2img". A title not listed returns an empty string.
     */
    fun getEndPaths():String{
        when(toolTitle){
            "图片格式转换"->{
                return if (geshi=="icon"){
                    "/img/img2icon"
                }else{
                    "/img/img2img"
                }
            }
            "RAW转图片"->{
                return "/img/img2img"
            }
            "JPG转PNG"->{
                return "/img/img2img"
            }
            "OFD转图片"->{
                return "/ofd/ofd2img"
            }
            "HEIC转图片"->{
                return "/img/heic2img"
            }
            "TIF转图片"->{
                return "/img/img2img"
            }
        }
        return ""
    }
    /**
     * Fetches the free-file count and stores it in App.mianfeiwenjian when code is 1. Mode "1"
     * stops there; mode "2" then repeats the click handler's login and guest gating. The empty
     * FileCountBean from onErrorReturn passes through doOnNext and changes nothing unless its code
     * is 1.
     */
    fun getFileCount(mType:String) {
        ApiManage.getApi()
            .getCount(mApp.imei, "0","1","","0")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                FileCountBean()
            }.doOnNext {
                // Runs for both modes; in mode "1" no dialog was shown, so dismissing is just a
                // no-op step.
                dismissDialog()
                if (it!=null){
                    if (it.code==1){
                        App.mianfeiwenjian=it.data
                        if (mType.equals("2")){
                            if (mApp.token.isNotEmpty()){
                                showDialog()
                                getInfor()
                            }else{
                                if (spUtils.getInt("youkecishu",0) < App.youkecishu&&App.mianfeiwenjian<= App.youkecishu-1) {
                                    if (FileUtils.getFileLength(mBean?.path)>100 * 1024 * 1024&&toolTitle!="TIF转图片"){
                                        showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。",null,null)
                                        return@doOnNext
                                    }
                                    if (toolTitle=="TIF转图片"&&!FilesImageManager.getInstance().isNoFFmpegFormat(geshi)){
                                        showDialog()
                                        starttifzh()
                                    }else{
                                        showDialog()
                                        getService()
                                    }
                                }else{
                                    YouMengManager.getInstance().sendVipHint(this,type)
                                    if (FileUtils.getFileLength(mBean?.path)>100 * 1024 * 1024&&toolTitle!="TIF转图片"){
                                        showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。",null,null)
                                        return@doOnNext
                                    }
                                    showVipHintDialog(type)
                                }
                            }
                        }
                    }
                }
            }.doOnError {
                dismissDialog()
            }.subscribe()
    }
    /**
     * VIP daily gate: proceeds while today's count from the server is below App.VipDayCiShu.
     * Example with App.VipDayCiShu 10: a count of 9 converts, 10 shows the number hint dialog. A
     * code other than 1 shows the server's message.
     */
    fun checkTodayCount() {
        ApiManage.getApi()
            .getCount(mApp.imei, "0","0","1","1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                FileCountBean()
            }.doOnNext {
                dismissDialog()
                if (it!=null){
                    if (it.code==1){
                        if (it.data<App.VipDayCiShu){//判断是否达到会员最高次数
                            if (toolTitle=="TIF转图片"&&!FilesImageManager.getInstance().isNoFFmpegFormat(geshi)){
                                showDialog()
                                starttifzh()
                            }else{
                                showDialog()
                                getService()
                            }
                        }else{
                            showNumberHintDialog()
                        }
                    }else{
                        MyToastUtils.showToast(it.msg)
                    }
                }else{
                    MyToastUtils.showToast("服务异常!")
                }
            }.doOnError {
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }.subscribe()
    }
    /**
     * Loads the profile and copies it into App fields and the stored "isVip" flag, then routes the
     * conversion. Members go through the size limit and daily count, logged-in non-members through
     * the "usercishu" counters, and a 401 through the guest rules.
     */
    fun getInfor() {
        ApiManage.getApi()
            .getMy(mApp.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                val bean = MyBean()
                if (it.toString().contains("401")){
                    bean.code=401
                }
                bean
            }
            .doOnNext {
                dismissDialog()
                if (it != null) {
                    if (it.code==1){
                        if (it.data != null) {
                            App.isVip = it.data.isvip
                            App.vip_type = it.data.vip_type
                            App.getApp().userId = it.data.user_id
                            App.vip_times = it.data.vip_times
                            App.free_times = it.data.free_times
                            App.name = it.data.nickname
                            App.head = it.data.avatar
                            App.mobile = it.data.mobile
                            App.buySingPack = it.data.have_singleday_package
                            spUtils.put("isVip",App.isVip)
                            if (it.data.isvip=="1"){
                                App.vipName=it.data.vip.name
                                if (it.data.vip != null){
                                    if (it.data.vip.package_auth!=null){
                                        // The package limits arrive as strings; toInt() throws
                                        // NumberFormatException for any value that is not a plain
                                        // integer.
                                        App.Viplimit=it.data.vip.package_auth.file_maxsize.toInt()
                                        App.VipDayCiShu=it.data.vip.package_auth.file_limit_num.toInt()
                                        App.VipShuiYin=it.data.vip.package_auth.have_watermark.toInt()
                                        App.VipHeBing=it.data.vip.package_auth.table_merge.toInt()
                                        App.VipPiLiang=it.data.vip.package_auth.batch_process.toInt()
                                    }
                                }
                                // Vip type "1" has an expiry: exptime is in seconds, multiplied by
                                // 1000 for millis and shown as yyyy-MM-dd. Other members instead
                                // see their remaining uses as an HTML fragment.
                                if (it.data.vip != null && App.vip_type.equals("1")){
                                    val timeDuration = it.data.vip.exptime
                                    val format = SimpleDateFormat("yyyy-MM-dd")
                                    val time = TimeUtils.millis2String(timeDuration.toLong() * 1000, format)
                                    App.vipTime=it.data.vip.exptime
                                    App.vipTimeText = "$time"+"到期"
                                }else{
                                    App.vipTimeText = "会员：<font color=\"#FB4F4B\">"+"剩余"+App.vip_times+"次</font>"
                                }
                                // The member limit App.Viplimit is in megabytes; for example 200
                                // gives 209715200 bytes. TIF is exempt here as well.
                                if (FileUtils.getFileLength(mBean?.path)>App.Viplimit * 1024 * 1024&&toolTitle!="TIF转图片"){
                                    showVipSizeHintDialog(FileUtils.getFileLength(mBean?.path))
                                    return@doOnNext
                                }
                                // A VipDayCiShu of 0 skips the daily-count request and converts at
                                // once. Any other value is checked by checkTodayCount.
                                if (App.VipDayCiShu==0){
                                    if (toolTitle=="TIF转图片"&&!FilesImageManager.getInstance().isNoFFmpegFormat(geshi)){
                                        showDialog()
                                        starttifzh()
                                    }else{
                                        showDialog()
                                        getService()
                                    }
                                }else{
                                    showDialog()
                                    checkTodayCount()
                                }
                            }else{//不是会员
                                // Logged-in non-members use the "usercishu" counters, following
                                // the same rule shape as guests.
                                if (spUtils.getInt("usercishu",0) < App.usercishu&&App.mianfeiwenjian<= App.usercishu-1) {
                                    if (FileUtils.getFileLength(mBean?.path)>100 * 1024 * 1024&&toolTitle!="TIF转图片"){
                                        showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。",null,null)
                                        return@doOnNext
                                    }
                                    if (toolTitle=="TIF转图片"&&!FilesImageManager.getInstance().isNoFFmpegFormat(geshi)){
                                        showDialog()
                                        starttifzh()
                                    }else{
                                        showDialog()
                                        getService()
                                    }
                                }else{
                                    if (FileUtils.getFileLength(mBean?.path)>100 * 1024 * 1024&&toolTitle!="TIF转图片"){
                                        showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。",null,null)
                                        return@doOnNext
                                    }
                                    showVipHintDialog(type)
                                }
                            }
                        } else {
                            MyToastUtils.showToast("获取我的信息失败!")
                        }
                    }else{
                        // A 401 falls back to the guest counters, the same as the click handler's
                        // path when not logged in.
                        if (it.code==401){
                            if (spUtils.getInt("youkecishu",0) < App.youkecishu&&App.mianfeiwenjian<= App.youkecishu-1) {//未达到最高次
                                if (FileUtils.getFileLength(mBean?.path)>100 * 1024 * 1024&&toolTitle!="TIF转图片"){
                                    showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。",null,null)
                                    return@doOnNext
                                }
                                if (toolTitle=="TIF转图片"&&!FilesImageManager.getInstance().isNoFFmpegFormat(geshi)){
                                    showDialog()
                                    starttifzh()
                                }else{
                                    showDialog()
                                    getService()
                                }
                            }else{
                                YouMengManager.getInstance().sendVipHint(this,type)
                                if (FileUtils.getFileLength(mBean?.path)>100 * 1024 * 1024&&toolTitle!="TIF转图片"){
                                    showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。",null,null)
                                    return@doOnNext
                                }
                                showVipHintDialog(type)
                            }
                        }else{
                            MyToastUtils.showToast(it.msg)
                        }
                    }
                }else {
                    MyToastUtils.showToast("获取我的信息失败!")
                }
            }.doOnError {
                dismissDialog()
                MyToastUtils.showToast("获取我的信息失败!")
            }.subscribe()
    }
    /**
     * Fetches a conversion server's address and passes it to UpSingleFileManager with the request
     * body and server path. Every failure branch shows the hint view again so the user can retry
     * or contact support.
     */
    fun getService(){
        findViewById<TextView>(R.id.activity_image_geshi_hint).visibility=View.GONE
        ApiManage.getApi().getServiceAddress()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                ServiceAddressBean()
            }.doOnNext {
                dismissDialog()
                if (it!=null){
                    if (it.code==1){
                        if (it.data!=null){
                            // getRequestBody reads it.data, which this branch has just checked is
                            // not null.
                            UpSingleFileManager.getInstance().showFileUpDialog(this,mBean,it,findViewById(R.id.activity_image_geshi_hint),toolTitle,getRequestBody(it),getEndPaths(),type, findViewById(R.id.activity_image_geshi_redown))
                        }else{
                            findViewById<TextView>(R.id.activity_image_geshi_hint).visibility=View.VISIBLE
                            MyToastUtils.showToast("获取转换地址失败!")
                        }
                    }else{
                        findViewById<TextView>(R.id.activity_image_geshi_hint).visibility=View.VISIBLE
                        MyToastUtils.showToast(it.msg)
                    }
                }else{
                    findViewById<TextView>(R.id.activity_image_geshi_hint).visibility=View.VISIBLE
                    MyToastUtils.showToast("服务异常!")
                }
            }.doOnError {
                findViewById<TextView>(R.id.activity_image_geshi_hint).visibility=View.VISIBLE
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }.subscribe()
    }
    /**
     * Builds the multipart upload form: user id, the server's AppSecret and serverid, a file_key,
     * data_format = geshi, and the file sent as application/octet-stream. file_key is the MD5 of
     * 20 random digits, independent of the key field.
     */
    fun getRequestBody(bean: ServiceAddressBean):MultipartBody{
        var str = ""
        for (index in 1..20){
            // Math.random() is in [0, 1), so each digit is 0 to 9 and str ends with exactly 20
            // digits.
            val r = (Math.random() * 10).toInt()
            str = str + r.toString()
        }
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("userid",mApp.userIdOrDeviceId)
        builder.addFormDataPart("AppSecret",bean.data.appSecret)
        builder.addFormDataPart("serverid",bean.data.serverid)
        builder.addFormDataPart("file_key",EncryptUtils.encryptMD5ToString(str))
        builder.addFormDataPart("data_format",geshi)
        val file = File(mBean!!.path)
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        builder.addFormDataPart("file",file.name,body);
        return builder.build()
    }
    /**
     * Clears the upload manager's shared state and deletes the download temp path. File.delete
     * only removes a file or an empty directory, and returns false otherwise.
     */
    override fun onDestroy() {
        super.onDestroy()
        UpSingleFileManager.getInstance().cleanData()
        File(FileDownloadUtils.getTempPath("")).delete()
    }
    /**
     * MobclickAgent.onResume and onPause are called as a pair so the analytics library can time
     * each visit to this screen.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
