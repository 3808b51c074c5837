/*
 * Shows the details of one photo size taken from the launching intent, with an auto-playing
 * rounded banner of five shooting tips, and lets the user take a photo or pick one from the
 * gallery. Both pickers return with request code 201. onActivityResult turns the first picked file
 * into a FileInForBean, sends it as JSON with the size fields to PhotoIDActivity, and closes this
 * screen. The size fields are set in onCreate and read when the result arrives.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.google.gson.Gson
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyLogUtils
import com.pritevex.tpzh.utils.MyUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.makeramen.roundedimageview.RoundedImageView
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader
import kotlinx.android.synthetic.main.activity_photo_detail.*
import java.io.File

class PhotoSizeDetailActivity : BaseActivity<BasePresent>() , OnBannerListener {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    /**
     * px, mm and sizeName stay empty until onCreate fills them from the "px", "size" and "name"
     * extras.
     */
    var px = ""
    var mm = ""
    var sizeName = ""

    var bannerList = mutableListOf(
        R.drawable.photo_detail_banner1,
        R.drawable.photo_detail_banner2,
        R.drawable.photo_detail_banner3,
        R.drawable.photo_detail_banner4,
        R.drawable.photo_detail_banner5
    )

    /**
     * Titles pair by index with bannerList, so both lists must keep the same length and order;
     * each title carries its own "n/5" prefix.
     */
    var bannerListtitle = mutableListOf(
        "1/5请优先使用后置摄像头",
        "2/5请使用纯色背景墙",
        "3/5请在光线均匀的室内拍摄",
        "4/5请避免衣服和背景同色",
        "5/5请正对镜头露出耳朵"
    )


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_detail)
        findViewById<View>(R.id.layout_status_height)
            .layoutParams.height = MyUtils.getStatusBarHeight(this)

        //banner
        activity_photo_detail_banner.setImageLoader(GlideImageLoader())
        activity_photo_detail_banner.setBannerTitles(bannerListtitle)
        activity_photo_detail_banner.setBannerStyle(5)
        activity_photo_detail_banner.setIndicatorGravity(7)
        activity_photo_detail_banner.isAutoPlay(true)
        activity_photo_detail_banner.setImages(bannerList)
        activity_photo_detail_banner.setOnBannerListener(this)

        // Outline clipping needs API 21; on older devices only the rounded image views from
        // GlideImageLoader give the corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val viewOutlineProvider: ViewOutlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline?) {
                    // The 7 dp radius matches the one in createImageView, so the frame and the
                    // images round alike.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) outline?.setRoundRect(0, 0, view.width, view.height, ConvertUtils.dp2px(7f).toFloat())
                }
            }
            activity_photo_detail_banner.outlineProvider = viewOutlineProvider
            activity_photo_detail_banner.clipToOutline = true
        }
        // start() is called last, after the loader, titles, images and listener are set.
        activity_photo_detail_banner.start()

        // The !! makes onCreate throw if any of "name", "px" or "size" is missing; an empty "size"
        // is allowed and hides both size views.
        sizeName = intent.getStringExtra("name")!!
        px = intent.getStringExtra("px")!!
        mm = intent.getStringExtra("size")!!

        activity_photo_detail_title.text = sizeName
        activity_photo_detail_title_t.text = sizeName
        activity_photo_detail_px.text = px
        if (mm.isNotEmpty()) {
            activity_photo_detail_size.text = mm
        } else {
            activity_photo_detail_size.visibility = View.GONE
            activity_photo_detail_size_tx.visibility = View.GONE
        }


        activity_photo_detail_back.setOnClickListener { finish() }
        activity_photo_detail_xiangce.setOnClickListener { xiangce() }
        activity_photo_detail_paizhao.setOnClickListener { paizhao() }
    }

    //拍照
    fun paizhao() {
        // The camera path crops without a frame or grid and compresses. It shares request code 201
        // with the gallery, so onActivityResult handles both alike.
        PictureSelector.create(this).openCamera(PictureMimeType.ofImage())
            .enableCrop(true)
            .showCropFrame(false)
            .showCropGrid(false)
            .circleDimmedLayer(false)
            .compress(true)
            .forResult(201)
    }

    //相册
    fun xiangce() {
        // The gallery path turns off cropping, the camera entry and preview, and compresses the
        // chosen image.
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
            .enableCrop(false)
            .isCamera(false)
            .previewImage(false)
            .circleDimmedLayer(true)
            .showCropFrame(false)
            .showCropGrid(false)
            .withAspectRatio(1, 1)
            .compress(true)
            .selectionMode(1)
            .forResult(201)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks fall through and leave this screen open.
        if (resultCode == RESULT_OK) {
            // 图片选择结果回调
            when (requestCode) {
                201 -> {
                    val fileInForBean = FileInForBean()
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // Only the first selected item is used, and indexing an empty list would throw
                    // here.
                    val obj = selectList[0].path
                    val fle = File(obj)
                    fileInForBean.path = obj
                    fileInForBean.name = fle.name
                    // The stored size is the file length in bytes at the time the picker returns.
                    fileInForBean.size = FileUtils.getFileLength(fle)
                    fileInForBean.time = fle.lastModified()
                    val intent = Intent(this, PhotoIDActivity::class.java)
                    intent.putExtra("data", Gson().toJson(fileInForBean))
                    intent.putExtra("px", px)
                    // The physical size goes out under "mm", though this screen received it as
                    // "size".
                    intent.putExtra("mm", mm)
                    intent.putExtra("name", sizeName)
                    startActivity(intent)
                    MyLogUtils.testLog("px:$px" + "aaaaaasize:" + mm)
                    // Finishing here means pressing back from PhotoIDActivity skips this screen.
                    finish()
                }
            }
        }
    }

    override fun OnBannerClick(position: Int) {
    }

    /**
     * Builds each banner page as a FIT_XY RoundedImageView with a 7 dp radius, and loads the
     * drawable id through ImageLoadUtils with banner_default and a radius of 7.
     */
    private inner class GlideImageLoader : ImageLoader() {

        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
            ImageLoadUtils.loadRoundedCornersImage(path, imageView!!, R.drawable.banner_default, 7)
        }

        override fun createImageView(context: Context?): ImageView {
            val iv = RoundedImageView(context, null)
            iv.scaleType = ImageView.ScaleType.FIT_XY
            iv.cornerRadius = ConvertUtils.dp2px(7F).toFloat()
            return iv
        }
    }


}
