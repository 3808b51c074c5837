/*
 * Runs the account-deletion screen. It shows a fixed set of reason chips in a flexbox
 * RecyclerView, where each TitleSelectBean's isCheck holds the selection. On submit, the checked
 * reasons, plus free text for "其他原因", are joined and sent with the stored token to logOff. Code 1
 * swaps the views to the logged-out state. delData then clears the session from mApp, spUtils and
 * App's static fields and notifies other screens through EventBus.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.BaseSocketBean
import com.pritevex.tpzh.bean.TitleSelectBean
import com.pritevex.tpzh.event.MyEvent
import com.pritevex.tpzh.event.PersonalInForEvent
import com.pritevex.tpzh.retrofitService.ApiManage
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_log_out_success.*
import org.greenrobot.eventbus.EventBus

//注销成功页面
class LogOutSuccessActivity : BaseActivity<BasePresent>() {
    /**
     * The "其他原因" entry must match the literal checked in the click handler and in the submit loop,
     * or its text box never appears and its text is never sent.
     */
    var list: List<String> = mutableListOf(
            "文档转换失败",
            "文档转换出现乱码，重影",
            "不经常使用",
            "PDF转Word依旧是图片",
            "其他原因")
    /**
     * Holds one bean per reason, in list order, and serves as the adapter's backing data, so
     * toggling isCheck changes what convert draws.
     */
    var dataList: MutableList<TitleSelectBean> = mutableListOf()

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_out_success)
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        activity_logout_success_back.setOnClickListener {
            // The logout view only becomes visible after logOff returns code 1, so back clears the
            // local session only after a successful deletion; before that it just closes.
            if (activity_logout_success_logout.visibility == View.VISIBLE) {
                delData()
            } else {
                finish()
            }
        }
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        //按顺序横向排序
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        //居左
        flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
        activity_logout_success_rv.layoutManager = flexboxLayoutManager
        for (item in list) {
            val bean = TitleSelectBean()
            bean.title = item
            dataList.add(bean)
        }
        activity_logout_success_rv.adapter = object : BaseQuickAdapter<TitleSelectBean, BaseViewHolder>(R.layout.item_logout_select, dataList) {
            override fun convert(helper: BaseViewHolder?, item: TitleSelectBean?) {
                val text = helper?.getView<TextView>(R.id.item_logout_select_text)
                text?.text = item?.title
                // The checked state picks both the blue text with a light-blue background and the
                // grey text with a light-grey background.
                if (item?.isCheck!!) {
                    text?.setTextColor(Color.parseColor("#3C76F8"))
                    text?.background = ActivityCompat.getDrawable(this@LogOutSuccessActivity, R.drawable.btn_c4d6ff_bg_2)
                } else {
                    text?.setTextColor(Color.parseColor("#999999"))
                    text?.background = ActivityCompat.getDrawable(this@LogOutSuccessActivity, R.drawable.btn_f5f5f5_bg_2)
                }
                helper?.itemView?.setOnClickListener {
                    if (item?.title == "其他原因") {
                        // This reads the state before the toggle below: a checked "其他原因" being
                        // unchecked clears and hides the text box, and an unchecked one shows it.
                        if (item?.isCheck!!) {
                            activity_logout_success_edittext.setText("")
                            activity_logout_success_edittext.visibility = View.GONE
                            hideKeyboard()
                        } else {
                            activity_logout_success_edittext.visibility = View.VISIBLE
                        }
                    }
                    item?.isCheck = !item?.isCheck!!
                    // RecyclerView throws if notifyDataSetChanged is called while it computes
                    // layout, so the refresh is posted to run afterwards.
                    if (activity_logout_success_rv?.isComputingLayout!!) {
                        activity_logout_success_rv?.post {
                            notifyDataSetChanged()
                        }
                    } else {
                        notifyDataSetChanged()
                    }
                }
            }
        }

        activity_logout_success_tijiao.setOnClickListener {
            var buffer = StringBuilder()

            // Reasons join in list order, with "其他原因" last. For example, "不经常使用" plus other text
            // "abc" gives "不经常使用,abc", and "文档转换失败" alone gives "文档转换失败,".
            dataList.forEach {
                if (it.isCheck) {
                    if (it.title == "其他原因") {
                        buffer.append(activity_logout_success_edittext.text.toString())
                    } else {
                        buffer.append(it.title).append(",")
                    }
                }
            }
            var content = buffer.toString()
            if (content.contains(",")) {
                var lastIndex = buffer.length
                content = content.substring(0, lastIndex)
            }
            // The progress dialog opened here is dismissed in logOut's doOnNext or doOnError.
            showDialog()
            logOut(content)
        }
        activity_logout_success_close.setOnClickListener {
            delData()
        }
    }

    /**
     * The static fields are reset before the events are posted, so subscribers that refresh on
     * PersonalInForEvent or "exit" read the cleared values.
     */
    fun delData() {
        mApp.token = ""
        mApp.userId = "0"
        spUtils.put("token", "")
        spUtils.put("userid", "")
        spUtils.put("isVip", "")
        App.isVip = "0"
        App.vip_type = "0"
        App.vip_times = "0"
        App.free_times = "0"
        App.name = ""
        App.head = ""
        App.vipTime = ""
        App.vipTimeText = ""
        App.mobile = ""
        App.bitmaps = mutableListOf()
        App.Viplimit = 100
        App.VipDayCiShu = 0
        App.VipShuiYin = 0
        App.VipHeBing = 0
        App.VipPiLiang = 0
        EventBus.getDefault().post(PersonalInForEvent())
        EventBus.getDefault().post(MyEvent("exit", ""))
        finish()
    }

    fun logOut(text: String) {
        // The request runs on the io scheduler, and its result is handled on the main thread
        // because the handler changes view visibility.
        ApiManage.getApi().logOff(mApp.token, text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { BaseSocketBean() }
                .doOnNext {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            activity_logout_success_logout.visibility = View.VISIBLE
                            activity_logout_success_no_logout.visibility = View.GONE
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

}
