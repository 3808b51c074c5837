/*
 * Shows a finished ID photo from App.photoBitmap on the background colour and pixel size passed in
 * the intent, as a large preview and as a grid of eight copies, and saves it as a PNG. Tapping
 * save starts a chain of calls: getFileCount stores the server's file count. Logged-in users then
 * go through getInfor, which loads membership data into App and either saves at once or checks the
 * daily quota through checkTodayCount. Guests are checked against a locally stored use count.
 * Every request runs on the io scheduler and is handled on the main thread, with showDialog and
 * dismissDialog around each step. onDestroy nulls App.photoBitmap, which onCreate reads without a
 * null check.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.BaseSocketBean
import com.pritevex.tpzh.bean.FileCountBean
import com.pritevex.tpzh.bean.MyBean
import com.pritevex.tpzh.manager.AdUtils
import com.pritevex.tpzh.manager.YouMengManager
import com.pritevex.tpzh.retrofitService.ApiManage
import com.pritevex.tpzh.utils.FitScaleImageView
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyLogUtils
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils
import com.pritevex.tpzh.widget.RecycleGridDivider
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File
import java.text.SimpleDateFormat

class PhotoIDDetailActivity : BaseActivity<BasePresent>() {
    /**
     * Pixel size in the form "<width>x<height>px". It is parsed again in onCreate, in the grid
     * adapter and in save.
     */
    var px: String = ""
    var mm: String = ""
    var name: String = ""
    val bitmap: String = ""
    /**
     * Either a "#"-prefixed string handled by Color.parseColor or a decimal integer string handled
     * by Integer.parseInt. For example, "-1" parses to 0xFFFFFFFF, opaque white.
     */
    var color: String = ""
    /**
     * Backing data of the grid adapter. onCreate fills it with eight references to the same
     * App.photoBitmap.
     */
    var list: MutableList<Bitmap> = ArrayList()
    /**
     * Passed to sendVipHint and showVipHintDialog when a usage limit blocks saving.
     */
    var type: String = "photoid"
    /**
     * Read only by loadpic.
     */
    var imageURL: String = ""
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    /**
     * Reads the size, name and colour extras, sizes and colours the layouts, loads the photo into
     * both image views and builds a non-scrolling four-column grid. Every extra is assigned to a
     * non-null String property, so a missing extra fails right here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_id_detail)
        val statusBarParams = findViewById<View>(R.id.layout_status_height1).layoutParams
        statusBarParams.height = MyUtils.getStatusBarHeight(this)

        imageURL = intent.getStringExtra("imageURL")
        px = intent.getStringExtra("px")
        mm = intent.getStringExtra("mm")
        name = intent.getStringExtra("name")
        color = intent.getStringExtra("color")
        findViewById<TextView>(R.id.activity_photo_id_detail_name).text = name
        findViewById<TextView>(R.id.activity_photo_id_detail_px).text = px
        findViewById<TextView>(R.id.activity_photo_id_detail_mm).text = mm
        // When name contains "自定义", the row showing the size is hidden.
        if (name.contains("自定义")) {
            findViewById<RelativeLayout>(R.id.activity_photo_id_detail_chicun).visibility = View.GONE
        }
        // layout1 gets the exact pixel dimensions from px, because save later draws this view into
        // a bitmap of those dimensions.
        val layoutParams = findViewById<RelativeLayout>(R.id.activity_photo_id_detail_image_layout1).layoutParams
        // px must have the form "<width>x<height>px". For "295x413px", widthPx is "295" and heightPx is
        // "413". Without an "x" or the "px" suffix, the substring calls throw.
        val widthPx = px.substring(0, px.indexOf("x"))
        val heightPx = px.substring(px.indexOf("x") + 1, px.indexOf("px"))
        layoutParams.width = Integer.parseInt(widthPx)
        layoutParams.height = Integer.parseInt(heightPx)
        findViewById<RelativeLayout>(R.id.activity_photo_id_detail_image_layout1).layoutParams = layoutParams

        // The same colour rule is applied to both layouts here and to every grid cell in convert.
        if (color.contains("#")) {
            findViewById<RelativeLayout>(R.id.activity_photo_id_detail_image_layout).setBackgroundColor(Color.parseColor(color))
            findViewById<RelativeLayout>(R.id.activity_photo_id_detail_image_layout1).setBackgroundColor(Color.parseColor(color))
        } else {
            findViewById<RelativeLayout>(R.id.activity_photo_id_detail_image_layout).setBackgroundColor(Integer.parseInt(color))
            findViewById<RelativeLayout>(R.id.activity_photo_id_detail_image_layout1).setBackgroundColor(Integer.parseInt(color))
        }
        //按宽度321等比设置展示图片高度
        val scaleSize: Double = 0.1
        // Worked example for a 600x800 photo: 32.1f / 60.0 = 0.535 and 800 * 0.535 = 428. The
        // preview is therefore 428 high for a width of 321. The 0.1 factor cancels out.
        val width = App.photoBitmap.width
        val previewHeight = (App.photoBitmap.height * ((321 * scaleSize).toFloat() / (width * scaleSize))).toInt()
        val previewParams = findViewById<ImageView>(R.id.activity_photo_id_detail_image).layoutParams
        previewParams.height = previewHeight
        findViewById<ImageView>(R.id.activity_photo_id_detail_image).layoutParams = previewParams
        // The same bitmap goes both to the free-height preview and to image1 inside the px-sized
        // layout1 that save captures.
        ImageLoadUtils.loadImage(App.photoBitmap, findViewById<ImageView>(R.id.activity_photo_id_detail_image), R.drawable.image_default)
        ImageLoadUtils.loadImage(App.photoBitmap, findViewById<FitScaleImageView>(R.id.activity_photo_id_detail_image1), R.drawable.image_default)

        list.clear()
        // The range 0..7 is inclusive, so the list gets eight entries and the grid shows two full
        // rows of four.
        for (i in 0..7) {
            list.add(App.photoBitmap)
        }
        findViewById<ImageView>(R.id.activity_photo_id_detail_back).setOnClickListener { finish() }
        // Logs a click event with the photo name, shows the progress dialog and starts the
        // permission chain. save is reached only through getFileCount's callbacks.
        findViewById<TextView>(R.id.activity_photo_id_detail_save).setOnClickListener {
            val map = HashMap<String, String>()
            map["name"] = name
            MobclickAgent.onEvent(this, "click_imageid_save", map)
            showDialog()
            getFileCount()
        }
        // canScrollVertically returning false leaves scrolling to the enclosing layout and stops
        // the grid from scrolling on its own.
        val manager = object : GridLayoutManager(this, 4) {
            override fun canScrollVertically(): Boolean {
                // 直接禁止垂直滚动
                return false
            }
        }
        findViewById<RecyclerView>(R.id.activity_photo_id_detail_image_rv).layoutManager = manager
        // RecycleGridDivider gets a 10dp gap converted to pixels.
        findViewById<RecyclerView>(R.id.activity_photo_id_detail_image_rv).addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(10f)))
        findViewById<RecyclerView>(R.id.activity_photo_id_detail_image_rv).adapter = object : BaseQuickAdapter<Bitmap, BaseViewHolder>(R.layout.item_photo_list, list) {
            // Colours each cell like the main layouts. For a square size such as "413x413px", the
            // equal width and height strings force the image view to 90x90 raw pixels. Non-square
            // sizes keep the item layout's own size.
            override fun convert(helper: BaseViewHolder?, item: Bitmap?) {
                val ivPic = helper?.getView<ImageView>(R.id.item_photo_list_image)
                val layout = helper?.getView<RelativeLayout>(R.id.item_photo_list_image_layout)
                if (color.contains("#")) {
                    layout?.setBackgroundColor(Color.parseColor(color))
                } else {
                    layout?.setBackgroundColor(Integer.parseInt(color))
                }
                val widthPx = px.substring(0, px.indexOf("x"))
                val heightPx = px.substring(px.indexOf("x") + 1, px.indexOf("px"))
                if (widthPx == heightPx) {

                    val layoutParams = ivPic?.layoutParams
                    layoutParams?.height = 90
                    layoutParams?.width = 90
                    ivPic?.layoutParams = layoutParams
                }
                ImageLoadUtils.loadImage(item, ivPic, R.drawable.image_default)
            }
        }
    }

    /**
     * MobclickAgent.onResume and onPause pair up around each visible period so that session time
     * is tracked.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * Loads imageURL with Glide and, once the drawable arrives, replaces the image view's scaling
     * with its own matrix. Both listener methods return false, so Glide still sets the drawable on
     * the view.
     */
    fun loadpic(imageView: ImageView) {
        Glide.with(this).load(imageURL).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // A null resource gives -1, so the dWidth > 0 check skips the matrix and the view
                // keeps its current scale type.
                val dWidth = resource?.intrinsicWidth ?: -1
                val dHeight = resource?.intrinsicHeight ?: -1
                if (dWidth > 0 && dHeight > 0) {
                    val viewWidth = imageView.width - imageView.paddingLeft - imageView.paddingRight
                    val viewHeight = imageView.height - imageView.paddingTop - imageView.paddingBottom
                    var dx = 0f
                    var dy = 20f
                    val scale: Float
                    // Cross-multiplication compares the aspect ratios without division. A 400x300
                    // drawable in a 600x600 view gives 240000 > 180000, so scale is 600/300 = 2,
                    // dx = (600 - 800) * 0.5 = -100 and dy = 0, which crops the sides evenly. A
                    // 300x400 drawable takes the else branch: scale is 600/300 = 2, and dy keeps
                    // its value of 20.
                    if (dWidth * viewHeight > viewWidth * dHeight) {
                        //fitY
                        scale = viewHeight.toFloat() / dHeight.toFloat()
                        dx = (viewWidth - dWidth * scale) * 0.5f
                        dy = 0f
                    } else {
                        scale = viewWidth.toFloat() / dWidth.toFloat()
                    }
                    // The view uses imageMatrix only with ScaleType.MATRIX, so the type must be
                    // set before the matrix has any effect.
                    imageView.scaleType = ImageView.ScaleType.MATRIX
                    imageView.imageMatrix = Matrix().apply {
                        setScale(scale, scale)
                        // postTranslate runs after the scale, so dx and dy are in view pixels, not
                        // in drawable pixels.
                        postTranslate(dx, dy)
                    }
                }
                return false
            }
        }).into(imageView)
    }

    /**
     * Renders layout1 into a bitmap of the px size, writes it as a PNG under
     * MyUtils.getSaveImagePath(), records it under a random key and tells the gallery about it. It
     * then shows a completion dialog and finishes the activity.
     */
    fun save() {
        //按证件照像素尺寸创建Bitmap
        val widthPx = px.substring(0, px.indexOf("x"))
        val heightPx = px.substring(px.indexOf("x") + 1, px.indexOf("px"))
        // For "295x413px" this is a 295x413 ARGB_8888 bitmap. draw paints the view from the
        // origin, and anything outside these bounds is clipped.
        val bitmap = Bitmap.createBitmap(widthPx.toInt(), heightPx.toInt(), Bitmap.Config.ARGB_8888)

        //把View画到Bitmap上
        findViewById<RelativeLayout>(R.id.activity_photo_id_detail_image_layout1).draw(Canvas(bitmap))
        // The result is resized to layout1's current on-screen width and height with no filtering.
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, findViewById<RelativeLayout>(R.id.activity_photo_id_detail_image_layout1).width, findViewById<RelativeLayout>(R.id.activity_photo_id_detail_image_layout1).height, false)
        //把bitmap保存到磁盘
        val fileName = System.currentTimeMillis().toString() + ".png"
        val url = MyUtils.getSaveImagePath() + fileName
        // The key is the lowercase hex MD5 of the imei, the file name, a second timestamp and a
        // 10-character random code. saveLocalData stores the path under this key with the type
        // "imagephoto".
        var md5Key = EncryptUtils.encryptMD5ToString(mApp.imei + fileName + System.currentTimeMillis().toString() + MyUtils.getRandomCode(10))
        md5Key = md5Key.toLowerCase()
        // ImageUtils.save is called with recycle set to true, so scaledBitmap must not be used after
        // this line.
        ImageUtils.save(scaledBitmap, url, Bitmap.CompressFormat.PNG, true)
        MyUtils.saveLocalData(md5Key, "imagephoto", url)
        val file = File(url)
        MyUtils.updateGallery(this, file.absolutePath)//更新到相册
        MyToastUtils.showToast("已保存至" + MyUtils.getSaveImagePath() + fileName)
        showZhOkDialog("", "证件照", this, (MyUtils.getSaveImagePath() + fileName))
        finish()
        dismissDialog()
    }

    /**
     * Reports a saved file to the server: its key and name, the fixed values "local" and
     * "imagephoto", the file length read from path, and the app channel, imei, token, phone brand
     * and package name. onErrorReturn turns any failure into an empty BaseSocketBean, and
     * subscribe ignores every result.
     */
    fun createRecord(key: String, name: String, path: String) {
        val appPackageName = AppUtils.getAppPackageName()
        ApiManage.getApi().createFileRecord(key, name, "local", "imagephoto", FileUtils.getFileLength(path).toString(), mApp.appChannel, mApp.imei, mApp.token, MyUtils.getPhoneBrand(), appPackageName)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    BaseSocketBean()
                }
                .doOnNext {

                }
                .doOnError {

                }
                .subscribe()
    }

    /**
     * Sends file_key and status to upFileRecord. A failed request becomes an empty BaseSocketBean
     * through onErrorReturn, which then goes through doOnNext like a successful reply.
     */
    fun upRecord(status: String?, file_key: String?) {
        ApiManage.getApi().upFileRecord(file_key, status)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    BaseSocketBean()
                }
                .doOnNext {
                    MyLogUtils.d("upRecord", "更新结果的key1：")
                }
                .doOnError {
                    MyLogUtils.d("upRecord", "更新结果的key2：")
                }
                .subscribe()
    }

    /**
     * This is the first network step after a save tap. If the reply code is not 1, the dialog is
     * dismissed and nothing else happens.
     */
    fun getFileCount() {
        // This query's arguments differ from checkTodayCount. Its data is stored in
        // App.mianfeiwenjian and checked against the free-use limits.
        ApiManage.getApi().getCount(mApp.imei, "0", "1", "", "0")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    FileCountBean()
                }
                .doOnNext {
                    // Each branch that continues shows the dialog again before starting the next
                    // request or save. This keeps the progress dialog open across the chain.
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            // getInfor reads this stored count when it checks a non-member against
                            // App.usercishu.
                            App.mianfeiwenjian = it.data
                            if (mApp.token.isNotEmpty()) {
                                showDialog()
                                getInfor()
                            } else {
                                //检查免费次数：
                                val cishu = spUtils.getInt("youkecishu", 0)//使用次数
                                // The guest is blocked when either count reaches the limit. With
                                // App.youkecishu = 3, a local count of 3, or a server count of 3
                                // or more (3 > 2), shows the VIP hint. Counts of 2 and 2 let the
                                // save go ahead.
                                if (cishu >= App.youkecishu || App.mianfeiwenjian > App.youkecishu - 1) {
                                    YouMengManager.getInstance().sendVipHint(this, type)
                                    showVipHintDialog(type)
                                } else {
                                    // When isPDFMaJia is true, a hint dialog comes first. Its
                                    // first listener opens OpenVipActivity, and its second one
                                    // continues to save.
                                    if (AdUtils.isPDFMaJia(this)) {
                                        showDecodeHintDialog("非会员用户仅支持转换文档前" + App.OtherFreePage + "页,<br />如需转换全部内容请开通会员。", View.OnClickListener {
                                            //跳转开通会员页
                                            startActivity(Intent(this, OpenVipActivity::class.java))
                                        }, View.OnClickListener {
                                            showDialog()
                                            save()
                                        })
                                    } else {
                                        showDialog()
                                        save()
                                    }
                                }
                            }
                        }
                    }
                }
                .doOnError {
                    dismissDialog()
                }
                .subscribe()
    }

    /**
     * Fetches the user's profile with the token and copies the membership fields into App's static
     * fields. It then routes to an immediate save, to checkTodayCount, to a limit dialog, or to a
     * toast with the error.
     */
    fun getInfor() {
        ApiManage.getApi().getMy(mApp.token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    // An error whose text contains "401" is turned into a bean with code 401, so
                    // an expired login falls back to the guest checks below and does not show the
                    // failure toast. Other errors become a plain MyBean.
                    val bean = MyBean()
                    if (it.toString().contains("401")) {
                        bean.code = 401
                    }
                    bean
                }
                .doOnNext {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            if (it.data != null) {
                                App.isVip = it.data.isvip
                                App.vip_type = it.data.vip_type
                                App.getApp().setUserId(it.data.user_id)
                                App.vip_times = it.data.vip_times
                                App.free_times = it.data.free_times
                                App.name = it.data.nickname
                                App.head = it.data.avatar
                                App.mobile = it.data.mobile
                                App.buySingPack = it.data.have_singleday_package
                                // Only isVip is written to spUtils. The other fields stay in
                                // memory in App.
                                spUtils.put("isVip", App.isVip)
                                if (it.data.isvip == "1") {
                                    //会员
                                    App.vipName = it.data.vip.name
                                    if (it.data.vip != null) {
                                        if (it.data.vip.package_auth != null) {
                                            // The package limits are converted with toInt.
                                            // App.VipDayCiShu later decides whether
                                            // checkTodayCount is needed.
                                            App.Viplimit = it.data.vip.package_auth.file_maxsize.toInt()
                                            App.VipDayCiShu = it.data.vip.package_auth.file_limit_num.toInt()
                                            App.VipShuiYin = it.data.vip.package_auth.have_watermark.toInt()
                                            App.VipHeBing = it.data.vip.package_auth.table_merge.toInt()
                                            App.VipPiLiang = it.data.vip.package_auth.batch_process.toInt()
                                        }
                                    }
                                    // vip_type "1" is treated as a time-limited membership.
                                    // exptime is taken as seconds, multiplied by 1000 for
                                    // millis2String and formatted as yyyy-MM-dd.
                                    if (it.data.vip != null && App.vip_type == "1") {
                                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                                        val time = TimeUtils.millis2String(it.data.vip.exptime.toLong() * 1000, sdf)
                                        App.vipTime = it.data.vip.exptime

                                        App.vipTimeText = "" + time + "到期"
                                    } else {
                                        // Other memberships show the remaining count inside an
                                        // HTML font tag, so whatever displays vipTimeText has to
                                        // render HTML.
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余" + App.vip_times + "次</font>"
                                    }
                                    // A daily limit of 0 skips the count request and saves
                                    // directly.
                                    if (App.VipDayCiShu == 0) { //非限制用户
                                        showDialog()
                                        save()
                                    } else { //限制用户
                                        showDialog()
                                        checkTodayCount()
                                    }
                                } else {

                                    //检查免费次数：
                                    val cishu = spUtils.getInt("usercishu", 0)//使用次数
                                    // Logged-in non-members use the "usercishu" key and the
                                    // App.usercishu limit, with the same rule as the guest check
                                    // in getFileCount.
                                    if (cishu >= App.usercishu || App.mianfeiwenjian > App.usercishu - 1) {
                                        showVipHintDialog(type)
                                    } else {
                                        showDialog()
                                        save()
                                    }
                                }
                            } else {
                                MyToastUtils.showToast("获取我的信息失败!")
                            }
                        } else if (it.code == 401) {
                            //检查免费次数：
                            val cishu = spUtils.getInt("youkecishu", 0)//使用次数
                            if (cishu >= App.youkecishu || App.mianfeiwenjian > App.youkecishu - 1) {
                                YouMengManager.getInstance().sendVipHint(this, type)
                                showVipHintDialog(type)
                            } else {
                                showDialog()
                                save()
                            }
                        } else {
                            MyToastUtils.showToast(it.msg)
                        }
                    } else {
                        MyToastUtils.showToast("获取我的信息失败!")
                    }
                }
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("获取我的信息失败!")
                }
                .subscribe()
    }

    /**
     * Asks the server for today's count with different query flags and compares it with
     * App.VipDayCiShu. With a limit of 5, a count of 4 saves and a count of 5 shows
     * showNumberHintDialog.
     */
    fun checkTodayCount() {
        ApiManage.getApi().getCount(mApp.imei, "0", "0", "1", "1")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    FileCountBean()
                }
                .doOnNext {
                    // A reply with a code other than 1 shows the server's msg and does not save.
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            if (it.data < App.VipDayCiShu) {
                                showDialog()
                                save()
                            } else {
                                showNumberHintDialog()
                            }
                        } else {
                            MyToastUtils.showToast(it.msg)
                        }
                    } else {
                        MyToastUtils.showToast("服务异常!")
                    }
                }
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
                .subscribe()
    }

    /**
     * Clears the grid's list and nulls the shared App.photoBitmap. Another instance of this
     * activity needs App.photoBitmap set again before its onCreate, or reading the width there
     * fails.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (list != null) list.clear()
        App.photoBitmap = null
    }
}
