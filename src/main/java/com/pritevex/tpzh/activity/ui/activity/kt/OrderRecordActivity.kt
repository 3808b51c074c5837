/*
 * Shows the user's name, VIP text and avatar, taken from intent extras, above a list of purchase
 * records read from App.orderList. Each row shows the product name, the developer payload in the
 * money field, the purchase time and a validity range, plus a green or grey badge depending on
 * whether the record has expired. getList builds the list once from onCreate. An EventBus event of
 * type "pay" closes the screen.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.OrderListBean
import com.pritevex.tpzh.event.OrderRecordEvent
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyUtils
import com.pritevex.tpzh.widget.MyRecyclerViewDivider

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_order_record.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderRecordActivity : BaseActivity<BasePresent>() {
  override fun createPresenter(): BasePresent {
    return BasePresent()
  }

  var name = ""
  var isVip = "0"
  var vipTimeText = ""
  var vipTime = ""
  var head = ""
  var orderList: List<OrderListBean.Data.mData> = ArrayList()
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_order_record)

    findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
    name = intent.getStringExtra("name")
    isVip = intent.getStringExtra("isVip")
    vipTimeText = intent.getStringExtra("vipTimeText")
    vipTime = intent.getStringExtra("vipTime")
    head = intent.getStringExtra("head")
    activity_order_record_id.text = name
    // vipTimeText may hold HTML markup, which is rendered as styled text.
    activity_order_record_vip.text = Html.fromHtml(vipTimeText)
    ImageLoadUtils.loadCircleCropImage(head, activity_order_record_head, R.drawable.head_icon)

    activity_order_record_back.setOnClickListener { finish() }
    val chatLayoutManager = object : LinearLayoutManager(this) {
      override fun canScrollVertically(): Boolean {
        return false
      }
    }
    activity_order_record_rv.layoutManager = chatLayoutManager
    // Adds a 1dp divider in the theme background colour between rows.
    activity_order_record_rv?.addItemDecoration(MyRecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL, ConvertUtils.dp2px(1F), ContextCompat.getColor(applicationContext!!, R.color.theme_bg)))
    getList()
  }

  fun getList() {

    // With no records the method returns, leaving the count, the list and the empty-state view as
    // the layout defines them.
    if (App.orderList.size == 0) {
      return
    }
    // For 3 records this reads 共3条记录.
    activity_order_record_number.text = "共" + App.orderList.size + "条记录"
    activity_order_record_list.visibility = View.VISIBLE
    activity_order_record_null.visibility = View.GONE

    // The adapter is backed directly by App.orderList, so it shows the records held in
    // App.orderList.
    activity_order_record_rv.adapter = object : BaseQuickAdapter<InAppPurchaseData, BaseViewHolder>(R.layout.item_order_record_list, App.orderList) {
      override fun convert(p0: BaseViewHolder?, p1: InAppPurchaseData?) {
        p0?.setText(R.id.item_order_record_list_title, p1?.productName)
        p0?.setText(R.id.item_order_record_list_money, p1?.developerPayload)
        val status = p0?.getView<TextView>(R.id.item_order_record_list_status);
        // Both formats use the device's default time zone and locale.
        val formatDate = SimpleDateFormat("yyyy-MM-dd")
        val formatTime = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val toline = TimeUtils.millis2String(p1?.expirationDate!!, formatDate)
        val buyTime = TimeUtils.millis2String(p1?.purchaseTime!!, formatDate)
        val buyTime2 = TimeUtils.millis2String(p1?.purchaseTime!!, formatTime)
        // A record counts as active while the current time is still before its expirationDate in
        // milliseconds; otherwise it is marked expired.
        if (System.currentTimeMillis() < p1?.expirationDate!!) {
          status?.background = ContextCompat.getDrawable(
              this@OrderRecordActivity,
              R.drawable.btn_49cf54_bg_8)
          status?.text = "使用中"
        } else {
          status?.background = ContextCompat.getDrawable(
              this@OrderRecordActivity,
              R.drawable.btn_ccc_bg_8)
          status?.text = "已过期"
        }
        p0?.setText(R.id.item_order_record_list_buytime, buyTime2)
        // The validity range runs from the purchase day to the expiration day, both shown as dates
        // only.
        p0?.setText(R.id.item_order_record_list_time, "$buyTime 到 $toline")
      }
    }


  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun mainEvent(mainEvent: OrderRecordEvent) {
    // Events of any other type are ignored.
    if (mainEvent.type == "pay") {
      finish()
    }
  }
}
