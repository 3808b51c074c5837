/*
 * Offers three ways to reach support: the chat page, the FAQ and a feedback form. The form's
 * picture grid is backed by imageList, where FeedBackAdapter shows the trailing empty bean as an
 * add tile. Tapping that tile posts a FeedBackEvent, which opens the picture picker, and
 * onActivityResult inserts each picked path in front of the tile. submit uploads the pictures one
 * at a time, then sends the text, the contact and the joined picture URLs in a single feedback
 * request.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.pritevex.tpzh.R
import com.pritevex.tpzh.adapter.FeedBackAdapter
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.ImageToPdfBean
import com.pritevex.tpzh.event.FeedBackEvent
import com.pritevex.tpzh.retrofitService.ApiManage
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_customer_service.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.File

/**
 * 联系客服: online chat (QQWebViewActivity), the FAQ (IssueActivity) and feedback with up to four
 * pictures (upFile each, then feedback with their URLs).
 */
class CustomerServiceActivity : BaseActivity<BasePresent>() {
    /**
     * Picked pictures; the last entry (no url) is FeedBackAdapter's add tile.
     */
    var imageList: MutableList<ImageToPdfBean> = mutableListOf(ImageToPdfBean())
    /**
     * Created in onCreate and null before that.
     */
    var mAdapter: FeedBackAdapter? = null

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_service)
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        activity_customer_service_back.setOnClickListener { finish() }
        activity_customer_service_online.setOnClickListener {
            startActivity(Intent(this, QQWebViewActivity::class.java))
        }
        activity_customer_service_issue.setOnClickListener {
            startActivity(Intent(this, IssueActivity::class.java))
        }
        activity_customer_service_rv.layoutManager = GridLayoutManager(this, 4)
        mAdapter = FeedBackAdapter(this, imageList)
        // Tapping a picture shows it full size.
        mAdapter?.setItemClickListener { showBigImageDialog(it.url) }
        activity_customer_service_rv.adapter = mAdapter
        activity_customer_service_submit.setOnClickListener { submit() }
    }

    /**
     * Posted by the add tile of FeedBackAdapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun feedBackEvent(event: FeedBackEvent) {
        // The picker's result comes back to onActivityResult under request code 10023.
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
            .isCamera(true)
            .previewImage(false)
            .compress(true)
            .selectionMode(1)
            .isSingleDirectReturn(true)
            .forResult(10023)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10023 && resultCode == RESULT_OK) {
            for (media in PictureSelector.obtainMultipleResult(data)) {
                // Four pictures fill the grid and hide the add tile.
                if (imageList.size > 4) break
                val bean = ImageToPdfBean()
                bean.url = media.path
                // Inserting at size - 1 keeps the add tile in the last place.
                imageList.add(imageList.size - 1, bean)
            }
            mAdapter?.notifyDataSetChanged()
        }
    }

    fun submit() {
        val content = activity_customer_service_content.text.toString().trim()
        if (content.isEmpty()) {
            MyToastUtils.showToast("请输入反馈内容")
            return
        }
        val contact = activity_customer_service_contact.text.toString().trim()
        // The add tile has no url, so only real pictures are uploaded.
        val paths = imageList.filter { !it.url.isNullOrEmpty() }.map { it.url }
        showDialog()
        // concatMap uploads the pictures one at a time, in list order. With no pictures the stream
        // is empty, but toList still emits an empty list, so feedback is sent with "" for the
        // pictures.
        Observable.fromIterable(paths)
            .concatMap { p ->
                val file = File(p)
                // Each upload answer must have code 1 and data. Otherwise the map step throws an
                // IllegalStateException carrying the server's msg, which ends the chain, and
                // feedback is never sent.
                ApiManage.getApi().upFile(MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse("image/*"), file)))
            }
            .map { bean -> if (bean.code == 1 && bean.data != null) bean.data.url else throw IllegalStateException(if (bean.msg.isNullOrEmpty()) "图片上传失败!" else bean.msg) }
            .toList()
            .toObservable()
            .flatMap { urls -> ApiManage.getApi().feedback(content, contact, urls.joinToString(","), "1") }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean ->
                dismissDialog()
                // Only code 1 closes the form. Any other answer keeps the text and pictures so the
                // user can submit again.
                if (bean.code == 1) {
                    MyToastUtils.showToast("提交成功，感谢您的反馈!")
                    finish()
                } else {
                    MyToastUtils.showToast(if (bean.msg.isNullOrEmpty()) "服务异常!" else bean.msg)
                }
            }, { e ->
                dismissDialog()
                // Upload failures carry their own message from the map step. Any other error, such
                // as a network failure, shows 服务异常!.
                MyToastUtils.showToast(if (e is IllegalStateException) e.message else "服务异常!")
            })
    }
}
