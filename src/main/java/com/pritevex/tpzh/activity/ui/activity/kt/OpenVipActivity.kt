/*
 * Sells a membership through Huawei in-app purchases. Three fixed tiers come from parallel lists
 * and become HuaWeiPackBean entries in a horizontal list, where tapping a card selects that tier.
 * A grid below shows the member features. The buy button needs a non-empty token, then starts an
 * IAP purchase intent built from the select* fields. If the result has a resolution, the payment
 * page opens with request code 6666, and onActivityResult reads its outcome and sets App.isVip to
 * "1" on return code 0.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.support.api.client.Status
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.HuaWeiPackBean
import com.pritevex.tpzh.event.OpenVipEvent
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyLogUtils
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils
import com.pritevex.tpzh.widget.MyRecyclerViewDivider
import com.pritevex.tpzh.widget.RecycleGridDivider

import kotlinx.android.synthetic.main.activity_open_vip.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OpenVipActivity : BaseActivity<BasePresent>() {
    var mAdapter: BaseQuickAdapter<HuaWeiPackBean, BaseViewHolder>? = null
    var drawableRightSelect: Drawable? = null
    var drawableRightNoSelect: Drawable? = null
    var wechatDrawable: Drawable? = null
    var aliDrawable: Drawable? = null
    var vipTime = ""
    var name = ""
    var isVip = "0"
    var vipTimeText = ""
    var head = ""
    var packId = ""
    /**
     * vipList, vipIdList, vipTypeList, vipPriceList and vipHintList are read by the same index,
     * and together index i describes one tier; initData loops over vipList, so the other four must
     * be at least as long and in the same order.
     */
    var vipList = mutableListOf("永久会员", "年度会员", "季度会员")
    var vipIdList = mutableListOf("TP_0yongjiu", "TP_1Y", "TP_1M")
    var vipTypeList = mutableListOf(1, 1, 1)
    var vipPriceList = mutableListOf("50", "35", "25")
    var vipHintList = mutableListOf("最多选择", "低至2.9元/月", "低至8.3元/月")
    var packList = mutableListOf<HuaWeiPackBean>()
    /**
     * qyList and qyImageList pair up by position; the feature grid looks up each icon by the row's
     * layout position.
     */
    var qyList = mutableListOf("图片转换", "图片裁剪", "尺寸调整", "图片压缩", "抠图功能", "图片转PDF", "图片拼接", "宫格切图")
    var qyImageList = mutableListOf(R.drawable.vip_zhuanhuan_icon, R.drawable.vip_crop_icon, R.drawable.vip_size_icon, R.drawable.vip_yasuo_icon, R.drawable.vip_koutu_icon, R.drawable.vip_zhengjian_icon, R.drawable.vip_pingjie_icon, R.drawable.vip_jiugongge_icon)

    /**
     * These defaults equal tier index 0, which initData marks checked, so tapping buy without
     * choosing a card purchases the first tier; keep them in step with the lists.
     */
    var selectMoney = "50"
    var selectId = "TP_0yongjiu"
    /**
     * The numbers follow the IAP priceType values: 0 consumable, 1 non-consumable, 2
     * auto-renewing.
     */
    var selectType = 1 //0:消耗品 1: 非消耗品  2： 自动续费
    var selectTitle = "永久会员"
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_vip)

        App.isSuperPack = false

        // Sizes the spacer view to the status bar height so content starts below it.
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)

        drawableRightSelect = ContextCompat.getDrawable(this, R.drawable.yuan_select_12)
        drawableRightNoSelect = ContextCompat.getDrawable(this, R.drawable.yuan_noselect_12)
        wechatDrawable = ContextCompat.getDrawable(this, R.drawable.wechat2)
        aliDrawable = ContextCompat.getDrawable(this, R.drawable.alipay2)

        activity_open_vip_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        activity_open_vip_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With an empty token the login dialog is shown and no purchase is started.
                if (mApp.getToken().length > 0) {
                    // The progress dialog opened here is closed by dismissDialog in both the
                    // success and the failure listener of getBuyInFor.
                    showDialog()
                    getBuyInFor()
                } else {
                    showloginDialog()
                }
            }
        })

        // OR-ing keeps the view's existing paint flags and adds only the underline.
        activity_open_vip_tiaokuan.paintFlags = activity_open_vip_tiaokuan.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG
        activity_open_vip_tiaokuan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@OpenVipActivity, LookTextActivity::class.java)
                intent.putExtra("title", "用户协议")
                startActivity(intent)
            }
        })
        initData()
    }

    fun initData() {
        for ((index, item) in vipList.withIndex()) {
            var bean = HuaWeiPackBean()
            bean.title = item
            bean.id = vipIdList[index]
            bean.type = vipTypeList[index]
            bean.price = vipPriceList[index]
            bean.hintText = vipHintList[index]
            // Only the first bean starts checked, so exactly one card is selected and it matches
            // the select* defaults.
            if (index == 0) {
                bean.ischeck = true
            }
            packList.add(bean)
        }
        // The adapter keeps a reference to packList, so the list must be filled before initList
        // runs.
        initList()
    }

    fun initList() {

        var gridManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        activity_open_vip_rv.layoutManager = gridManager
        activity_open_vip_rv.addItemDecoration(MyRecyclerViewDivider(this@OpenVipActivity, LinearLayoutManager.VERTICAL, ConvertUtils.dp2px(16f), ContextCompat.getColor(this@OpenVipActivity, R.color.white)));
        mAdapter = object : BaseQuickAdapter<HuaWeiPackBean, BaseViewHolder>(R.layout.item_buy_pack_list2, packList) {
            override fun convert(helper: BaseViewHolder?, item: HuaWeiPackBean?) {

                var layout = helper?.getView<LinearLayout>(R.id.item_buy_pack_list_layout)
                var layout2 = helper?.getView<LinearLayout>(R.id.item_buy_pack_list_layout2)
                var titleText = helper?.getView<TextView>(R.id.item_buy_pack_list_title2)
                var youhuiText = helper?.getView<TextView>(R.id.item_buy_pack_list_youhui2)
                var tuijianText = helper?.getView<TextView>(R.id.item_buy_pack_list_tuijian)
                var iconImage = helper?.getView<TextView>(R.id.item_buy_pack_list_tag)

                titleText!!.text = item?.title
                youhuiText!!.text = item?.price
                tuijianText!!.text = item?.hintText
                // The tag view is shown only on the card at position 0.
                if (helper != null && helper!!.layoutPosition == 0) {
                    iconImage!!.visibility = View.VISIBLE
                } else {
                    iconImage!!.visibility = View.GONE
                }
                // ischeck picks the card's two backgrounds and the hint text colour; the click
                // handler keeps exactly one bean checked.
                if (item?.ischeck!!) {
                    layout!!.background = ActivityCompat.getDrawable(this@OpenVipActivity, R.drawable.bg_e0ba7b_7)
                    layout2!!.background = ActivityCompat.getDrawable(this@OpenVipActivity, R.drawable.btn_fcfaeb_bg_top_7)
                    tuijianText.setTextColor(Color.parseColor("#FFFFFF"))
                } else {
                    layout!!.background = ActivityCompat.getDrawable(this@OpenVipActivity, R.drawable.bg_f7f7f9_7)
                    layout2!!.background = ActivityCompat.getDrawable(this@OpenVipActivity, R.drawable.btn_fff_bg_top_7)
                    tuijianText.setTextColor(Color.parseColor("#E0BA7B"))
                }


                // The listener is set again on every bind and captures this row's item and holder.
                helper?.itemView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Tapping the card that is already selected does nothing.
                        if (!item!!.ischeck) {
                            // Every bean is cleared except the tapped one. For example, tapping
                            // position 2 leaves flags false, false, true, then sets selectId
                            // "TP_1M", selectType 1, selectMoney "25" and the button text with
                            // that price.
                            packList.forEachIndexed { index, any ->
                                any.ischeck = index == helper.layoutPosition
                            }
                            // The id and type come from the parallel lists by position, while the
                            // price and title come from the bean; both sources agree because
                            // initData built each bean from the same index.
                            selectId = vipIdList[helper!!.layoutPosition]
                            selectMoney = item.price
                            selectType = vipTypeList[helper!!.layoutPosition]
                            selectTitle = item.title

                            activity_open_vip_ok.text = "立即购买￥$selectMoney"
                            // RecyclerView throws IllegalStateException if the adapter is notified
                            // while it is computing layout, so in that case the refresh is posted
                            // to run after the current pass.
                            if (activity_open_vip_rv?.isComputingLayout!!) {//判断是否在计算
                                activity_open_vip_rv?.post(object : Runnable {//这样就能保证这时计算已经结束
                                    override fun run() {
                                        notifyDataSetChanged()
                                    }

                                })
                            } else {
                                notifyDataSetChanged()
                            }
                        }
                    }
                })
            }
        }
        activity_open_vip_rv.adapter = mAdapter

        // Four columns and no vertical scrolling of its own, so the eight features sit in two rows
        // of four.
        var gridManager2 = object : GridLayoutManager(this, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        activity_open_vip_qyrv.layoutManager = gridManager2
        activity_open_vip_qyrv.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(1f), ConvertUtils.dp2px(27f)))
        activity_open_vip_qyrv.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_vip_qy_list, qyList) {
            override fun convert(helper: BaseViewHolder?, item: String?) {

                var img = helper?.getView<ImageView>(R.id.item_vip_qy_list_image)
                var text = helper?.getView<TextView>(R.id.item_vip_qy_list_text)
                ImageLoadUtils.loadImage(qyImageList[helper!!.layoutPosition], img, R.drawable.image_default)
                text!!.text = item
            }
        }
    }


    /**
     *   调用后的回调在onActivityResult
     */
    fun getBuyInFor() {
        // The request is filled from the current selection; the developer payload carries the
        // price string, such as "50".
        val req = PurchaseIntentReq()
        req.productId = selectId

        req.priceType = selectType //0:消耗品 1:非消耗品   2:自动续费
        req.developerPayload = selectMoney
        // createPurchaseIntent runs asynchronously and reports back only through the two listeners
        // below.
        val task = Iap.getIapClient(this).createPurchaseIntent(req)
        task.addOnSuccessListener(object : OnSuccessListener<PurchaseIntentResult> {
            override fun onSuccess(result: PurchaseIntentResult?) {
                val status = result!!.status
                MyLogUtils.testLog("status==$status")
                // you should pull up the page to complete the payment process
                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(this@OpenVipActivity, 6666)
                    } catch (exp: IntentSender.SendIntentException) {
                    }
                    dismissDialog()
                } else {
                    dismissDialog()
                }
            }
        }).addOnFailureListener(object : OnFailureListener {
            // On failure the dialog is closed and the exception logged; for IapApiException the
            // status code and status are read into locals.
            override fun onFailure(e: Exception?) {
                dismissDialog()
                MyLogUtils.testLog("status==$e")
                if (e is IapApiException) {
                    val returnCode: Int = e.statusCode
                    val status2: Status = e.status
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 6666 are handled here.
        if (requestCode == 6666) {
            // A null Intent ends the handling with a log line and no toast.
            if (data == null) {
                MyLogUtils.testLog("onActivityResult data is null")
                return
            }
            val purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data)
            // Only the listed codes get a reaction: 60000 and the group -1, 1, 60051 each show
            // their own toast, and any other code falls through the when without action.
            when (purchaseResultInfo.returnCode) {
                60000 -> {
                    MyToastUtils.showToast("支付取消!")
                }
                -1, 1, 60051 -> {
                    MyToastUtils.showToast("支付失败!")
                }
                // Return code 0 marks the user as VIP through App.isVip and shows a toast; the
                // purchase data and its signature are read into locals.
                0 -> {
                    val inAppPurchaseData = purchaseResultInfo.inAppPurchaseData
                    val inAppPurchaseDataSignature = purchaseResultInfo.inAppDataSignature
                    App.isVip = "1"
                    MyToastUtils.showToast("支付成功!")
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: OpenVipEvent) {

    }
}
