/*
 * Builds the home screen inside MainActivity. After the view is inflated, it wires each image tool
 * entry to either a MainActivity dialog or an activity, renders the PDF tool grid through
 * FileListActivity.showTools, and then loads the banner. The banner request runs on the io
 * scheduler and is delivered on the main thread. On success it replaces inforList and images
 * together, so a click position indexes the same entry that is shown. OnBannerClick routes by that
 * entry's url value, and showVipDialog reuses one AlertDialog across calls.
 */
package com.pritevex.tpzh.activity.ui.fragment.kt

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.pritevex.tpzh.R
import com.pritevex.tpzh.activity.ui.activity.MainActivity
import com.pritevex.tpzh.activity.ui.activity.kt.FileListActivity
import com.pritevex.tpzh.activity.ui.activity.kt.ImageSelectActivity
import com.pritevex.tpzh.activity.ui.activity.kt.InToFileActivity
import com.pritevex.tpzh.activity.ui.activity.kt.OpenVipActivity
import com.pritevex.tpzh.activity.ui.activity.kt.PhotoSizeChoiceActivity
import com.pritevex.tpzh.activity.ui.activity.kt.WebViewActivity
import com.pritevex.tpzh.base.BaseFragment
import com.pritevex.tpzh.bean.BannerBean
import com.pritevex.tpzh.bean.BaseSocketBean
import com.pritevex.tpzh.retrofitService.ApiManage
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.umeng.analytics.MobclickAgent
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HomePageFragment : BaseFragment(), OnBannerListener {

    /**
     * Set in onViewCreated from the hosting activity; the tool dialogs and the login dialog go
     * through it.
     */
    var mActivity: MainActivity? = null
    /**
     * Created on the first showVipDialog call and reused afterwards.
     */
    var vipDlg: AlertDialog? = null

    /**
     * Image paths the banner displays, taken from inforList in the same order.
     */
    var images: List<String> = ArrayList()
    /**
     * Banner entries from the last successful load; OnBannerClick indexes this by banner position,
     * so it must keep the same length and order as images.
     */
    var inforList: List<BannerBean.Data> = ArrayList()

    /**
     * Labels handed to showTools; the order fromPdfNames, toPdfNames, pdfToolNames decides the
     * order of the grid entries.
     */
    var fromPdfNames: List<String> =
        mutableListOf("PDF转WORD", "PDF转EXCEL", "PDF转PPT", "PDF转图片", "PDF转TXT", "PDF转CAD")
    var toPdfNames: List<String> =
        mutableListOf("WORD转PDF", "EXCEL转PDF", "PPT转PDF", "图片转PDF", "TXT转PDF", "CAD转PDF")
    var pdfToolNames: List<String> = mutableListOf("PDF分割", "PDF合并", "PDF压缩", "PDF密码解除")
    var fromPdfImages: List<Int> = mutableListOf(
        R.drawable.pdftoword3,
        R.drawable.pdftoexcel3,
        R.drawable.pdftoppt3,
        R.drawable.pdftoimage3,
        R.drawable.pdftotxt3,
        R.drawable.pdftocad3
    )
    var toPdfImages: List<Int> = mutableListOf(
        R.drawable.wordtopdf2,
        R.drawable.exceltopdf2,
        R.drawable.ppttopdf3,
        R.drawable.imagetopdf2,
        R.drawable.txttopdf2,
        R.drawable.cadtopdf2
    )
    var pdfToolImages: List<Int> = mutableListOf(
        R.drawable.pdfsplit3, R.drawable.pdfmerge3,
        R.drawable.pdfcompress3
    )

    /**
     * banner 图片点击回调.
     */
    override fun OnBannerClick(position: Int) {
        // Routing by url: "1" logs an event and opens the VIP page, and "2" opens
        // InToFileActivity. Any other value is passed to WebViewActivity, but only when a login
        // token exists; otherwise MainActivity shows its login dialog.
        if (inforList[position].url == "1") {

            val event = HashMap<String, String>()
            // Positions are zero-based, so position 0 logs page "Banner1" under the event
            // "page_banner_1".
            event["page"] = "Banner${position + 1}"
            MobclickAgent.onEvent(activity, "page_banner_${position + 1}", event)

            startActivity(Intent(activity, OpenVipActivity::class.java))

        } else if (inforList[position].url == "2") {
            startActivity(Intent(activity, InToFileActivity::class.java))
        } else {
            if (mApp.token.isNotEmpty()) {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("url", inforList[position].url)
                startActivity(intent)
            } else {
                mActivity?.showloginDialog()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException if the host is not MainActivity; the later code relies on
        // mActivity being that instance.
        mActivity = activity as MainActivity
        // Collapses the status-bar spacer view to zero height.
        getView()!!.findViewById<View>(R.id.layout_status_height).layoutParams.height = 0

        MobclickAgent.onEvent(activity, "enter_shouye_page")
        // Names are the three name groups followed by three merge labels; images are the three
        // image groups in the same group order.
        FileListActivity.showTools(mActivity!!, view.findViewById(R.id.fragment_home_pdf_tools), fromPdfNames + toPdfNames + pdfToolNames + listOf("WORD合并", "PPT合并", "EXCEL合并"), fromPdfImages + toPdfImages + pdfToolImages)

        //格式转换
        getView()!!.findViewById<LinearLayout>(R.id.fragment_home_gszh)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Most entries pass a title string to a MainActivity dialog, and some log an
                    // analytics event first.
                    mActivity?.showSelectXiangCeDialog("图片格式转换")
                }
            })
        //图片加水印
        getView()!!.findViewById<LinearLayout>(R.id.fragment_home_image_watermask)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    MobclickAgent.onEvent(activity, "click_image_shuiyin")
                    mActivity?.showSelectXiangCeDialog("图片加水印")
                }
            })
        //图片转PDF
        getView()!!.findViewById<LinearLayout>(R.id.fragment_home_imagetopdf)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mActivity?.showSelectXiangCeDialog("图片转PDF")
                }
            })
        //抠图
        getView()!!.findViewById<LinearLayout>(R.id.fragment_home_koutu)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    MobclickAgent.onEvent(activity, "click_koutu")
                    mActivity?.showSelectXiangCeDialog("抠图")
                }
            })
        //证件照
        getView()!!.findViewById<LinearLayout>(R.id.fragment_home_zhengjian)
            .setOnClickListener { startActivity(Intent(activity, PhotoSizeChoiceActivity::class.java)) }


        // Each time the view is created, a non-empty localFile preference is reset to an empty
        // string.
        if (spUtils.getString("localFile").isNotEmpty()) {
            spUtils.put("localFile", "")
        }

        //九宫格
        getView()!!.findViewById<LinearLayout>(R.id.fragment_home_image_jiugongge)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Nine-grid and splicing open ImageSelectActivity directly, with the tag extra
                    // naming the flow; splicing also asks for multi-select and no returned data.
                    val intent = Intent(activity, ImageSelectActivity::class.java)
                    intent.putExtra("tag", "NinePicture")
                    startActivity(intent)
                }
            })
        //拼图
        getView()!!.findViewById<LinearLayout>(R.id.fragment_home_image_pingtu)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent(activity, ImageSelectActivity::class.java)
                    intent.putExtra("isMultiSelect", true)
                    intent.putExtra("isBackData", false)
                    intent.putExtra("tag", "Splicing")
                    startActivity(intent)
                }
            })
        //压缩
        getView()!!.findViewById<LinearLayout>(R.id.image_yasuo1).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                MobclickAgent.onEvent(activity, "click_image_compress")
                mActivity?.showSelectXiangCeDialog("图片压缩")
            }
        })
        //图片裁剪
        getView()!!.findViewById<LinearLayout>(R.id.fragment_home_imagecropicon)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    MobclickAgent.onEvent(activity, "click_image_crop")
                    mActivity?.showSelectXiangCeDialog("图片裁剪")
                }
            })
        //图片尺寸
        getView()!!.findViewById<LinearLayout>(R.id.fragment_home_imagesizeicon)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    MobclickAgent.onEvent(activity, "click_image_size")
                    mActivity?.showChoiceSelectDialog("图片尺寸")
                }
            })
        // Runs last, after every click listener is set; a failed request leaves the banner
        // unchanged.
        getBanner()
    }

    /**
     * Loads the home banners; a failed call leaves none (BannerErrorFallback).
     */
    fun getBanner() {
        // getView()!! makes this valid only while the fragment has a view, between onCreateView
        // and the view's destruction.
        val banner = getView()!!.findViewById<Banner>(R.id.fragment_home_banner)
        // A fixed 360 by 144 dp size, a 2.5 to 1 ratio, converted to pixels.
        banner.layoutParams = unifiedBannerLayoutParams
        banner.setImageLoader(GlideImageLoader())
        banner.setOnBannerListener(this)
        // map widens the type to BaseSocketBean so that BannerErrorFallback fits onErrorReturn. An
        // error then arrives as an empty BannerBean instead of onError, and the cast below holds
        // because both paths carry a BannerBean.
        ApiManage.getApi().getBanner("1").map<BaseSocketBean> { it }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(BannerErrorFallback)
            .subscribe { bean ->
                val data = (bean as BannerBean).data
                // Only code 1 with at least one entry updates state; otherwise inforList and
                // images keep their old values and the banner is not restarted.
                if (bean.code == 1 && data != null && data.isNotEmpty()) {
                    inforList = data
                    images = data.map { it.image }
                    banner.setImages(images)
                    banner.start()
                }
            }
    }

    fun showVipDialog() {
        // Lazy creation; repeat calls reuse the dialog but reset its content and listeners each
        // time.
        if (vipDlg == null) {
            vipDlg = AlertDialog.Builder(mActivity).create()
        }
        // Shown first, and then the window content is replaced with dialog_vip; the findViewById
        // calls below depend on that layout.
        vipDlg?.show()
        vipDlg?.setCanceledOnTouchOutside(false)
        // Back and outside touches do not close it, so only the three buttons below dismiss it.
        vipDlg?.setCancelable(false)
        vipDlg?.window?.setContentView(R.layout.dialog_vip)
        vipDlg?.window?.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets views in the custom layout take focus and use the soft
        // keyboard.
        vipDlg?.window?.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        val dialogVipClose = vipDlg?.window?.findViewById<ImageView>(R.id.dialog_vip_close)
        val dialogVipOpen = vipDlg?.window?.findViewById<TextView>(R.id.dialog_vip_open)
        val dialogVipFree = vipDlg?.window?.findViewById<TextView>(R.id.dialog_vip_free)

        dialogVipFree?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                vipDlg?.dismiss()
            }
        })
        dialogVipClose?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                vipDlg?.dismiss()
            }
        })
        dialogVipOpen?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                vipDlg?.dismiss()
                val intent = Intent(mActivity, OpenVipActivity::class.java)
                startActivity(intent)
            }
        })
    }

    /**
     * 统一的 banner 布局参数.
     */
    private val unifiedBannerLayoutParams: LinearLayout.LayoutParams
        get() {
            // Computed anew on each access; activity!! requires the fragment to be attached.
            val point = Point()
            activity!!.windowManager.defaultDisplay.getSize(point)

            return LinearLayout.LayoutParams(
                ConvertUtils.dp2px(360F),
                ConvertUtils.dp2px(144F)
            )
        }

    /******************  自定义BANNER ******************/

    private inner class GlideImageLoader : ImageLoader() {
        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
            // Passes the path with the banner_default drawable and a corner value of 7;
            // imageView!! throws if the banner hands in null.
            ImageLoadUtils.loadRoundedCornersImage(path, imageView!!, R.drawable.banner_default, 7)
        }

        override fun createImageView(context: Context?): ImageView {
            // FIT_XY stretches each image to the view bounds without keeping its aspect ratio; the
            // corners are clipped to 7 dp.
            val imageView = RoundedImageView(context, null).apply {
                scaleType = ImageView.ScaleType.FIT_XY
                cornerRadius = ConvertUtils.dp2px(7F).toFloat()
            }
            return imageView
        }
    }
    /****************** 自定义BANNER END ******************/

    override fun onStart() {
        // These lifecycle overrides only delegate to BaseFragment.
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }
}
