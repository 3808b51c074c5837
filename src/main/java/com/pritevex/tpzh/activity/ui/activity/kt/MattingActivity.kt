/*
 * Background removal for one image. onCreate loads the image, may swap in a compressed copy, then
 * calls getSTSURL. That builds an OSS client from a temporary token, upLoadPicture stores the
 * image under keyName, and getFunGe sends that object's URL to the imageseg service.
 * MattingGetFunGeRunnable takes the answer on the main thread; fetch then reveals the save button,
 * and save downloads imageURL into the album. Every failure goes through failHint, which closes
 * the page.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.aliyun.imageseg20191230.Client
import com.aliyun.imageseg20191230.models.SegmentCommonImageRequest
import com.aliyun.tea.TeaException
import com.aliyun.teaopenapi.models.Config
import com.aliyun.teautil.models.RuntimeOptions
import com.google.gson.Gson
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.bean.STSTokenBean
import com.pritevex.tpzh.retrofitService.ApiManage
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_matting.*

import okhttp3.OkHttpClient
import okhttp3.Request

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 抠图: the picked image goes to OSS with an STS token, imageseg SegmentCommonImage removes the
 * background, the cut-out is shown and, for a logged-in VIP, saved to the album as a PNG.
 */
class MattingActivity : BaseActivity<BasePresent>() {
    /**
     * Parsed from the "data" extra; only its path is used.
     */
    var mBean: FileInForBean? = null
    /**
     * The fixed object URL in getFunGe repeats this region and bucketName, so changing either one
     * means changing that URL too.
     */
    var ossEndpoint = "https://oss-cn-shanghai.aliyuncs.com"
    var bucketName = "img-segment"
    /**
     * Object name in the bucket; a millisecond timestamp with a .png suffix.
     */
    var keyName = ""
    /**
     * Starts as the picked file; may be replaced by a compressed copy before upload.
     */
    var path = ""
    /**
     * Written by MattingGetFunGeRunnable; "null" when the answer had no image.
     */
    var imageURL = ""
    var mTitle = "抠图"
    /**
     * Passed to showZhOkDialog; the local record itself is saved under "imagemat".
     */
    var type = "matting"
    /**
     * Created only after a valid STS token arrives; before that, upLoadPicture does nothing.
     */
    var oss: OSS? = null

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matting)
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        mBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        mTitle = intent.getStringExtra("title") ?: mTitle
        type = intent.getStringExtra("type") ?: type
        activity_matting_title.text = mTitle
        activity_matting_back.setOnClickListener { finish() }
        activity_matting_save.setOnClickListener {
            // Saving needs a login and VIP, as for the other image tools.
            if (mApp.token.isNotEmpty()) {
                // Only the string "1" counts as VIP; anything else opens OpenVipActivity.
                if (App.isVip == "1") {
                    showDialog()
                    save()
                } else {
                    startActivity(Intent(this, OpenVipActivity::class.java))
                }
            } else {
                showloginDialog()
            }
        }
        path = mBean?.path ?: ""
        // The preview shows the original file even when a compressed copy is uploaded.
        ImageLoadUtils.loadImage(path, activity_matting_imgae, R.drawable.image_default)
        // The key is fixed before the upload because getFunGe builds the image URL from it.
        keyName = "${System.currentTimeMillis()}.png"
        // The dialog stays up until fetch or failHint dismisses it.
        showDialog()
        // Like PhotoIDActivity: over 3 MiB or 2000 px the compressed copy is uploaded instead.
        val bitmap = BitmapFactory.decodeFile(path)
        // 3145728 bytes is 3 × 1024 × 1024. An image that does not decode is judged by file size
        // alone.
        if (MyUtils.getFileSize(File(path)) > 3145728 || (bitmap != null && (bitmap.width > 2000 || bitmap.height > 2000))) {
            path = MyUtils.getSaveImagePath() + MyUtils.saveCompressedBitmap(this, MyUtils.getimage(path))
        }
        getSTSURL()
    }

    fun getSTSURL() {
        ApiManage.getApi().getSTSToken("")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(MattingStsErrorFallback)
            .doOnNext { t: STSTokenBean? ->
                if (t != null && t.code == 1 && t.data != null) {
                    // The client is built from the token's three temporary credentials.
                    val provider = OSSStsTokenCredentialProvider(t.data.accessKeyId, t.data.accessKeySecret, t.data.securityToken)
                    val conf = ClientConfiguration()
                    // 15 s connection and socket timeouts, at most 5 concurrent requests and 2
                    // retries.
                    conf.connectionTimeout = 15 * 1000
                    conf.socketTimeout = 15 * 1000
                    conf.maxConcurrentRequest = 5
                    conf.maxErrorRetry = 2
                    oss = OSSClient(applicationContext, ossEndpoint, provider, conf)
                    upLoadPicture()
                } else {
                    failHint("图片上传失败，请重新上传")
                }
            }
            .doOnError(MattingStsErrorLogger)
            .subscribe()
    }

    fun upLoadPicture() {
        // Uploads the local path to bucketName under keyName, the name getFunGe later puts in the
        // image URL.
        val put = PutObjectRequest(bucketName, keyName, path)
        put.setProgressCallback(MattingUploadProgressListener)
        // The callbacks run on an OSS worker thread; getFunGe blocks there on the segmentation call.
        oss?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                getFunGe()
            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                // failHint touches views and finishes the activity, so it is moved to the UI
                // thread.
                runOnUiThread { failHint("图片上传失败，请重新上传") }
            }
        })
    }

    /**
     * 分割: asks imageseg for the cut-out of the uploaded object and hands the answer to
     * MattingGetFunGeRunnable on the main thread.
     */
    fun getFunGe() {
        try {
            val config = Config().setAccessKeyId("YOUR_ACCESS_KEY_ID").setAccessKeySecret("YOUR_ACCESS_KEY_SECRET")
            config.endpoint = "imageseg.cn-shanghai.aliyuncs.com"
            // The URL is built from keyName, so it names exactly the object that was just
            // uploaded.
            val request = SegmentCommonImageRequest().setImageURL("https://img-segment.oss-cn-shanghai.aliyuncs.com/$keyName")
            val response = Client(config).segmentCommonImageWithOptions(request, RuntimeOptions())
            // A missing response, body, data or URL is treated like a rejected image.
            if (response?.body?.data?.imageURL.isNullOrEmpty()) {
                runOnUiThread { failHint("图片检测不合格，请重新上传") }
            } else {
                runOnUiThread(MattingGetFunGeRunnable(this, response))
            }
        } catch (e: TeaException) {
            // The service rejected the image.
            runOnUiThread { failHint("图片检测不合格，请重新上传") }
        } catch (e: Exception) {
            // Any other error, such as a network failure, gets a general retry message.
            runOnUiThread { failHint("抠图失败，请重试!") }
        }
    }

    /**
     * Runs the loading callback, then offers the save button.
     */
    fun fetch(callback: () -> Unit) {
        // The callback runs before the save button appears and the dialog closes.
        callback()
        activity_matting_save.visibility = View.VISIBLE
        dismissDialog()
    }

    fun failHint(hint: String) {
        dismissDialog()
        MyToastUtils.showToast(hint)
        // Every failure closes the page, so the user must start again from the picker.
        finish()
    }

    /**
     * Downloads the cut-out on a worker thread and stores it as a PNG in the album folder, then
     * records it for the 文件 tab like the other image tools.
     */
    fun save() {
        // The download and file writes run on a plain thread; only the final UI step is posted
        // back.
        Thread {
            var saved: String? = null
            try {
                val response = OkHttpClient().newCall(Request.Builder().url(imageURL).build()).execute()
                // A non-success HTTP status throws, leaving saved null and leading to the failure
                // toast.
                if (!response.isSuccessful) throw IOException("HTTP " + response.code())
                val bytes = response.body()!!.bytes()
                val file = File(MyUtils.getSaveImagePath(), "${System.currentTimeMillis()}.png")
                file.parentFile?.mkdirs()
                // Bytes 1 to 3 of a PNG file read "PNG". Such data is written unchanged; anything
                // else is decoded and re-encoded as PNG.
                if (bytes.size > 8 && String(bytes, 1, 3, Charsets.US_ASCII) == "PNG") {
                    file.writeBytes(bytes)
                } else {
                    val bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    // If the bytes cannot be decoded, bm is null, and the exception is caught as a
                    // save failure.
                    FileOutputStream(file).use { bm.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                // Set only after the write finishes, so a partial write still counts as a failure.
                saved = file.path
            } catch (e: Exception) {
            }
            // Copied to a val so the null check in the UI lambda can smart-cast it.
            val savePath = saved
            runOnUiThread {
                dismissDialog()
                if (savePath == null) {
                    MyToastUtils.showToast("保存失败!")
                } else {
                    // The record is keyed by the current millis under type "imagemat", and the
                    // gallery is then told about the new file.
                    MyUtils.saveLocalData(System.currentTimeMillis().toString(), "imagemat", savePath)
                    MyUtils.updateGallery(this, savePath)
                    MyToastUtils.showToast("保存成功!已保存至$savePath")
                    showZhOkDialog(type, mTitle, this, savePath)
                }
            }
        }.start()
    }
}
