/*
 * Prepares an ID-photo preview: it reads a photo and a size spec from the intent, uploads the
 * photo (shrunk first if large) to an OSS bucket with temporary STS credentials, sends the
 * uploaded object's URL to an image segmentation service that returns a cropped cut-out, and shows
 * that cut-out over a chosen background color. Control runs onCreate → getSTSURL → upLoadPicture →
 * getFunGe, each step starting the next from its success callback. The progress dialog opened in
 * onCreate is dismissed at the end of that chain or on a failure path. keyName and path are set in
 * onCreate before the chain starts; they name the uploaded object and the local file, and the
 * segmentation request rebuilds the object URL from the same keyName. save renders the preview
 * frame at the exact pixel size in px, hands the bitmap over through App.photoBitmap, and passes
 * the remaining settings to PhotoIDDetailActivity.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.aliyun.imageseg20191230.Client
import com.aliyun.imageseg20191230.models.SegmentCommonImageRequest
import com.aliyun.imageseg20191230.models.SegmentCommonImageResponse
import com.aliyun.tea.TeaException
import com.aliyun.teaopenapi.models.Config
import com.aliyun.teautil.Common
import com.aliyun.teautil.models.RuntimeOptions
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.FenGeLoadPictureBean
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.bean.STSTokenBean
import com.pritevex.tpzh.retrofitService.ApiManage
import com.pritevex.tpzh.utils.FitScaleImageView
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyLogUtils
import com.pritevex.tpzh.utils.MyUtils
import com.pritevex.tpzh.utils.colors.ColorPickerView
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_photo_id.*

import java.io.File

class PhotoIDActivity : BaseActivity<BasePresent>() {
    /**
     * Photo description parsed from the "data" intent extra; only its path is read here, for the
     * size check, compression and upload.
     */
    var mBean: FileInForBean? = null
    var ossEndpoint: String = ""
    var imageEndpoint: String = ""
    var bucketName: String = "img-segment"
    /**
     * Pixel size spec of the form "<width>x<height>px". Every parse in this class takes the width
     * before the first "x" and the height between that "x" and "px", so a spec missing either
     * marker makes substring throw.
     */
    var px: String = "" //800x600px
    var mm: String = ""
    var name: String = ""
    /**
     * URL of the segmented cut-out, set by getFunGe; it stays empty until segmentation returns,
     * and save forwards whatever it holds at that moment.
     */
    var imageURL: String = ""
    /**
     * Background color forwarded by save: a "#RRGGBB" string from the preset buttons, or the
     * picker's ARGB Int written in decimal, e.g. opaque white gives "-1".
     */
    var colorBG: String = "#FFFFFF"
    /**
     * Object key in the bucket: a millisecond timestamp plus ".png". The upload and the
     * segmentation URL both use it, so it must not change between getSTSURL and getFunGe.
     */
    var keyName: String = ""
    /**
     * Local file that gets uploaded: the original path, or the compressed copy when the original
     * is too large.
     */
    var path: String = ""
    var colorDialog: AlertDialog? = null
    /**
     * OSS client built in getSTSURL from the temporary credentials; while it is null,
     * upLoadPicture starts nothing and the dialog stays up.
     */
    var oss: OSS? = null
    var fenGeLoadPictureBean: FenGeLoadPictureBean? = null

    override fun createPresenter(): BasePresent? {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_id)

        // The status-bar spacer's existing layout params are resized in place to the system status
        // bar height.
        val statusBar = findViewById<View>(R.id.layout_status_height)
        var lp = statusBar.layoutParams
        lp.height = MyUtils.getStatusBarHeight(this)

        // Clears any bitmap from an earlier save, so a stale result is not carried over to the
        // detail screen.
        App.photoBitmap = null
        mBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        // The !! calls throw if the launching intent leaves out "px", "mm" or "name".
        px = intent.getStringExtra("px")!!
        mm = intent.getStringExtra("mm")!!
        name = intent.getStringExtra("name")!!
        activity_photo_detail_image_height.rotation = -90f
        activity_photo_detail_image_width.setText(px)
        this.keyName = "${System.currentTimeMillis()}" + ".png"
        var layoutParams = activity_photo_detail_image_layout.layoutParams
        // The preview frame is sized to the spec in pixels. For "295x413px", indexOf("x") is 3 and
        // indexOf("px") is 7, giving width "295" and height "413".
        layoutParams.width = (px.substring(
            0, px.indexOf("x")
        )).toInt()
        layoutParams.height = (px.substring(
            px.indexOf("x") + 1,
            px.indexOf("px")
        )).toInt()
        activity_photo_detail_image_layout.layoutParams = layoutParams

        val prefix = px.substring(
            0,
            px.indexOf("x")
        )
        // Square specs such as "413x413px" fit the whole cut-out, centered and bottom-aligned.
        // Every other spec center-crops it and aligns it to the top.
        if (prefix == px.substring(
                px.indexOf("x") + 1,
                px.indexOf("px")
            )
        ) {
            activity_photo_detail_image.setFitScaleType(
                FitScaleImageView.FitScaleType.FIT_CENTER_HORIZONTAL_BOTTOM
            )
            activity_photo_detail_image.setScaleTypePic(ImageView.ScaleType.FIT_CENTER)
        } else {
            when (px.substring(
                0,
                px.indexOf("x")
            )) {
                "26" -> {
                    activity_photo_detail_image.setScaleTypePic(ImageView.ScaleType.CENTER_CROP)
                    activity_photo_detail_image.setFitScaleType(
                        FitScaleImageView.FitScaleType.FIT_CENTER_HORIZONTAL_TOP
                    )
                }
                "20" -> {
                    activity_photo_detail_image.setScaleTypePic(ImageView.ScaleType.CENTER_CROP)
                    activity_photo_detail_image.setFitScaleType(FitScaleImageView.FitScaleType.FIT_CENTER_HORIZONTAL_TOP)
                }
                else -> {
                    activity_photo_detail_image.setFitScaleType(
                        FitScaleImageView.FitScaleType.FIT_CENTER_HORIZONTAL_TOP
                    )
                    activity_photo_detail_image.setScaleTypePic(ImageView.ScaleType.CENTER_CROP)
                }
            }
        }

        activity_photo_detail_id_back.setOnClickListener { finish() }
        // Each preset button stores its color string in colorBG and paints the frame, so the
        // rendered bitmap and the forwarded color agree.
        activity_photo_bg_radiogroup.setOnCheckedChangeListener { group, checkedId ->
            var rb: RadioButton? = group.findViewById(checkedId)
            when (checkedId) {
                R.id.activity_photo_bg_bai -> {//白色
                    colorBG = "#FFFFFF"
                    activity_photo_detail_image_layout.setBackgroundColor(Color.parseColor("#FFFFFF"))
                }
                R.id.activity_photo_bg_hong -> {//红色
                    colorBG = "#FF5256"
                    activity_photo_detail_image_layout.setBackgroundColor(Color.parseColor("#FF5256"))
                }
                R.id.activity_photo_bg_lan -> {//蓝色
                    colorBG = "#3956BE"
                    activity_photo_detail_image_layout.setBackgroundColor(Color.parseColor("#3956BE"))
                }
                R.id.activity_photo_bg_hei -> {//蓝色
                    colorBG = "#5293FF"
                    activity_photo_detail_image_layout.setBackgroundColor(Color.parseColor("#5293FF"))
                }
                R.id.activity_photo_bg_huang -> {//黄色
                    colorBG = "#FF8A4C"
                    activity_photo_detail_image_layout.setBackgroundColor(Color.parseColor("#FF8A4C"))
                }
            }
        }
        activity_photo_bg_zidingyi.setOnClickListener {
            showColorDialog(activity_photo_detail_image_layout)
        }
        // Logs the analytics event with the size name before rendering the frame and leaving the
        // screen.
        activity_photo_id_save.setOnClickListener {
            val hashMap: HashMap<String, String> = HashMap()
            hashMap.put("name", "$name")
            MobclickAgent.onEvent(this, "click_imageidyulan_get", hashMap)
            save(
                activity_photo_detail_image_layout,
                activity_photo_detail_image,
                activity_photo_detail_image.width,
                activity_photo_detail_image.height
            )
        }
        //1.上传图片url
        ossEndpoint = "https://oss-cn-shanghai.aliyuncs.com"
        imageEndpoint = "https://img-segment.oss-cn-shanghai.aliyuncs.com/"
        bucketName = "img-segment"
        // The progress dialog stays up until getFunGe finishes or a failure path dismisses it.
        showDialog()
        MyLogUtils.testLog(
            "MyUtils.getFileSize(File(mBean?.path)):" +
                    "${MyUtils.getFileSize(File(mBean?.path))}"
        )
        // Decoded only so its width and height can be checked; the upload sends the file at path,
        // not this bitmap.
        var bitmap = BitmapFactory.decodeFile(mBean?.path)
        MyLogUtils.testLog("bitmapw:${bitmap.width}")
        MyLogUtils.testLog("bitmaph:${bitmap.height}")
        // Large photos are compressed into a new file first: over 3145728 (3 × 1024 × 1024) by
        // MyUtils.getFileSize, or over 2000 pixels on either side. For example, a 3000x2000 photo
        // takes this branch whatever its file size.
        if (MyUtils.getFileSize(File(mBean?.path)) > 3145728
            || bitmap.width > 2000 || bitmap.height > 2000
        ) {//压缩
            var fileName = MyUtils.saveCompressedBitmap(
                this,
                MyUtils.getimage(
                    mBean?.path
                )
            )
            // The compressed copy sits under the save-image directory, with the name returned by
            // saveCompressedBitmap.
            this.path =
                "${MyUtils.getSaveImagePath()}${fileName}"
            // Only queues the token request, so the size logging below runs while that request is
            // still in flight.
            getSTSURL()
            var s = MyUtils.getFileSize(File(this.path))
            var w =
                "${BitmapFactory.decodeFile("${this.path}").width}"
            var h = "${
                BitmapFactory.decodeFile(
                    "${this.path}"
                ).height
            }"
            MyLogUtils.testLog("s:${s}-${w}x${h}")
        } else {
            this.path = "${mBean?.path}"
            getSTSURL()
        }

    }

    override fun onResume() {
        super.onResume()
        // Analytics session timing needs onResume and onPause to be called in pairs.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * One dialog is created per activity and reused. Its content is set on the window after
     * show(), because an AlertDialog installs its own layout when first shown. The window is then
     * stretched to full width at the bottom with no dimming.
     */
    fun showColorDialog(view: View?) {
        if (this@PhotoIDActivity.colorDialog == null) {
            this@PhotoIDActivity.colorDialog = AlertDialog.Builder(this).create()
        }
        this@PhotoIDActivity.colorDialog?.show()
        this@PhotoIDActivity.colorDialog?.setCanceledOnTouchOutside(true)
        val window = this@PhotoIDActivity.colorDialog?.window!!
        window.setContentView(R.layout.dialog_zidingyi_color)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val layoutParams: WindowManager.LayoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.horizontalMargin = 0F
        layoutParams.dimAmount = 0F
        window.attributes = layoutParams
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets the dialog window take focus and bring up the soft keyboard.
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )

        val colorPickerView =
            window.findViewById<ColorPickerView>(R.id.dialog_zidingyi_color_picker_view)
        colorPickerView.setAlphaSliderVisible(true)
        // Each color change repaints the frame at once and records the color as the decimal string
        // of its ARGB Int.
        colorPickerView.setOnColorChangedListener { newColor ->
            if (view != null) {
                activity_photo_detail_image_layout.setBackgroundColor(newColor)
                colorBG = "$newColor"
            }
        }
    }

    /**
     * Renders the preview frame (stickerGroup) into a bitmap exactly px in size, publishes it
     * through App.photoBitmap, and opens the detail screen. It finishes this screen, so back does
     * not return here. The frame draws at its own layout size, which onCreate set to the same px
     * dimensions, so the bitmap covers it one to one.
     */
    fun save(
        stickerGroup: ViewGroup,
        imageGroup: View,
        imageWidth: Int,
        imageHeight: Int
    ) {


        var width = (px.substring(
            0,
            px.indexOf("x")
        )).toInt()
        var height = (px.substring(
            px.indexOf("x") + 1,
            px.indexOf("px")
        )).toInt()
        val bitmap = Bitmap.createBitmap(
            width,
            height, Bitmap.Config.ARGB_8888
        )
        stickerGroup.draw(Canvas(bitmap))

        var ww = (px.substring(
            0,
            px.indexOf("x")
        )).toInt()
        var hh = (px.substring(
            px.indexOf("x") + 1,
            px.indexOf("px")
        )).toInt()
        // Scaling to the dimensions parsed again from px gives a bitmap of exactly that size, e.g.
        // 295×413 for "295x413px".
        val scaledBitmap = Bitmap.createScaledBitmap(
            bitmap, ww,
            hh, false
        )

        MyUtils.bitmapToBase64(scaledBitmap)
        // The bitmap is handed over through this static field; the intent below carries only
        // strings.
        App.photoBitmap = scaledBitmap
        var intent = Intent(this, PhotoIDDetailActivity::class.java)
        intent.putExtra("imageURL", imageURL)
        intent.putExtra("mm", mm)
        intent.putExtra("px", px)
        intent.putExtra("name", name)
        intent.putExtra("color", colorBG)
        startActivity(intent)
        finish()
    }

    /**
     * Fetches temporary STS credentials on an IO thread and handles the reply on the main thread.
     * Stream errors are turned into an empty STSTokenBean, so they reach the same check as a
     * server reply. Only code 1 with data present builds the OSS client and starts the upload. Any
     * other reply dismisses the dialog, shows a failure toast and closes the screen.
     */
    fun getSTSURL() {
        val keysecretFlowable =
            ApiManage.getApi().getSTSToken("")
        keysecretFlowable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { p0 ->
                STSTokenBean()
            }
            .doOnNext { t: STSTokenBean? ->
                if (t != null) {
                    if (t.code == 1 && t.data != null) {
                        val stsTokenCredentialProvider = OSSStsTokenCredentialProvider(
                            t.data.accessKeyId,
                            t.data.accessKeySecret,
                            t.data.securityToken
                        )
                        val conf = ClientConfiguration()
                        conf.connectionTimeout = 15 * 1000 // 连接超时
                        conf.socketTimeout = 15 * 1000 // socket超时
                        conf.maxConcurrentRequest = 5 // 最大并发请求数
                        conf.maxErrorRetry = 2 // 失败后最大重试次数
                        oss = OSSClient(
                            applicationContext, ossEndpoint,
                            stsTokenCredentialProvider, conf
                        )

                        upLoadPicture(t.data.accessKeyId, t.data.accessKeySecret);
                    } else { dismissDialog(); ToastUtils.showShort("图片上传失败，请重新上传"); finish() }
                }
            }
            .doOnError { throwable: Throwable? ->
            }
            .subscribe()
    }

    /**
     * Uploads the file at path to bucketName under keyName, asynchronously. The SDK calls back on
     * its own worker thread. That is why onFailure posts its UI work through runOnUiThread, and
     * why getFunGe can make its blocking network call directly from onSuccess.
     */
    fun upLoadPicture(
        key: String,
        screat: String
    ) {
        val objectKey = this.keyName
        val put = PutObjectRequest(bucketName, objectKey, path)
        // 异步上传时可以设置进度回调
        put.setProgressCallback(OSSProgressCallback { request, currentSize, totalSize ->
        })
        oss?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                getFunGe()
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientExcepion: ClientException?,
                serviceException: ServiceException?
            ) {
                dismissDialog()
                // 请求异常
                clientExcepion?.printStackTrace()
                runOnUiThread { ToastUtils.showShort("图片上传失败，请重新上传"); finish() }
            }
        })
    }

    /**
     * Builds a segmentation client with the given key pair for the Shanghai image segmentation
     * endpoint.
     */
    @Throws(Exception::class)
    fun createClient(accessKeyId: String, accessKeySecret: String): Client {
        var config = Config()
            // 您的AccessKey ID
            .setAccessKeyId(accessKeyId)
            // 您的AccessKey Secret
            .setAccessKeySecret(accessKeySecret);
        // 访问的域名
        config.endpoint = "imageseg.cn-shanghai.aliyuncs.com";
        return Client(config);
    }

    /**
     * 切割
     */
    @Throws(Exception::class)
    fun getFunGe() {
        // Blocking request: sends the public URL of the object just uploaded under keyName and
        // asks for the cropped cut-out ("crop"). It runs on the upload callback's thread, so image
        // loading and dialog dismissal are posted to the UI thread.
        var client: Client? =
            createClient("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET")
        var segmentCommonImageRequest: SegmentCommonImageRequest =
            SegmentCommonImageRequest().setImageURL("https://img-segment.oss-cn-shanghai.aliyuncs.com/${keyName}")
                //返回裁剪后图片
                .setReturnForm("crop")
        var segmentCommonImageResponse: SegmentCommonImageResponse? = null
        val runtime = RuntimeOptions()
        try {
            segmentCommonImageResponse =
                client?.segmentCommonImageWithOptions(segmentCommonImageRequest, runtime)
            MyLogUtils.testLog("main data" + Gson().toJson(segmentCommonImageResponse?.body))
            // If the response has no URL, string interpolation stores the text "null" in imageURL.
            var url = "${segmentCommonImageResponse?.body?.data?.imageURL}"
            imageURL = url
            runOnUiThread {
                ImageLoadUtils.loadImage(
                    imageURL,
                    activity_photo_detail_image,
                    R.drawable.image_default
                )
                dismissDialog()
            }
        } catch (exception: TeaException) {
            dismissDialog()
            val data = exception.data
            if (!data.isEmpty()) {
                //有错误信息返回 不执行加载
                runOnUiThread { ToastUtils.showShort("图片检测不合格，请重新上传") }
                finish()
            }
        } catch (exception: Exception) {
            dismissDialog()
            val err = TeaException(exception.message, exception)
            Common.assertAsString(err.message)
            MyLogUtils.testLog("main error" + err)
        }
    }

    /**
     * Runs callback first, then re-applies the px frame size and the same scale rules as onCreate
     * and loads imageURL into the preview. Whether the width is over 800 or not, the frame gets
     * exactly the px size.
     */
    fun fetch(callback: () -> Unit) {
        callback()
        val w = px.substring(
            0,
            px.indexOf("x")
        )
        val h = px.substring(
            px.indexOf("x") + 1,
            px.indexOf("px")
        )

        val layoutParams = activity_photo_detail_image_layout.layoutParams
        if (w.toInt() > 800) {
            layoutParams.width = w.toInt()
            layoutParams.height = h.toInt()
        } else {
            layoutParams.width = w.toInt()
            layoutParams.height = h.toInt()
        }
        activity_photo_detail_image_layout.layoutParams = layoutParams

        if (px.substring(
                0,
                px.indexOf("x")
            ) == px.substring(
                px.indexOf("x") + 1,
                px.indexOf("px")
            )
        ) {
            activity_photo_detail_image.setFitScaleType(FitScaleImageView.FitScaleType.FIT_CENTER_HORIZONTAL_BOTTOM)
            activity_photo_detail_image.setScaleTypePic(ImageView.ScaleType.FIT_CENTER)
        } else {
            when (px.substring(
                0,
                px.indexOf("x")
            )) {
                "26" -> {
                    activity_photo_detail_image.setScaleTypePic(ImageView.ScaleType.CENTER_CROP)
                    activity_photo_detail_image.setFitScaleType(FitScaleImageView.FitScaleType.FIT_CENTER_HORIZONTAL_TOP)
                }
                "20" -> {
                    activity_photo_detail_image.setScaleTypePic(ImageView.ScaleType.CENTER_CROP)
                    activity_photo_detail_image.setFitScaleType(FitScaleImageView.FitScaleType.FIT_CENTER_HORIZONTAL_TOP)
                }
                else -> {
                    activity_photo_detail_image.setFitScaleType(FitScaleImageView.FitScaleType.FIT_CENTER_HORIZONTAL_TOP)
                    activity_photo_detail_image.setScaleTypePic(ImageView.ScaleType.CENTER_CROP)
                }
            }
        }
        ImageLoadUtils.loadImage(
            imageURL,
            activity_photo_detail_image,
            R.drawable.image_default
        )
        dismissDialog()
    }
}
