/*
 * Lets the user enter a phone number, request an SMS code and bind the number to the account. The
 * get-code button starts a 60-second countdown held in time and timer. The button's label also
 * acts as the flag that blocks repeat requests until the countdown ends. The OK button checks both
 * fields, shows the progress dialog and calls bindPhone, which dismisses the dialog on every
 * outcome. onDestroy disposes the timer so the ticks stop with the screen.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.BaseSocketBean
import com.pritevex.tpzh.retrofitService.ApiManage
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_bind_phone.*

import java.util.concurrent.TimeUnit

/**
 * 绑定手机: SMS code (getCode "bind") and bindPhone, the same calls as MainActivity.showBindDialog.
 * On success returns RESULT_OK with the extra "phone".
 */
class BindPhoneActivity : BaseActivity<BasePresent>() {
    var time = 0
    var timer: Disposable? = null

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        activity_bind_phone_back.setOnClickListener { finish() }
        activity_bind_phone_getcode.setOnClickListener {
            val phone = activity_bind_phone_phone.text.toString().trim()
            if (!isPhone(phone)) {
                MyToastUtils.showToast("请输入正确的手机号!")
                return@setOnClickListener
            }
            // The label gates the button: while the countdown runs no new code is requested.
            if (activity_bind_phone_getcode.text.toString() == getString(R.string.bind_phone_getcode)) {
                // The countdown starts right away, whatever the request later returns.
                getCode(phone)
                time = 60
                activity_bind_phone_getcode.text = "${time}秒后获取"
                // Ticks once a second on the main thread: 60 becomes 59 after the first second. On
                // the sixtieth tick time reaches 0, the label returns to the default text and the
                // timer disposes itself.
                timer = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        time--
                        if (time > 0) {
                            activity_bind_phone_getcode.text = "${time}秒后获取"
                        } else {
                            activity_bind_phone_getcode.text = getString(R.string.bind_phone_getcode)
                            timer?.dispose()
                        }
                    }
            }
        }
        activity_bind_phone_ok.setOnClickListener {
            val phone = activity_bind_phone_phone.text.toString().trim()
            val code = activity_bind_phone_code.text.toString().trim()
            if (!isPhone(phone)) {
                MyToastUtils.showToast("请输入正确的手机号!")
            } else if (code.isEmpty()) {
                MyToastUtils.showToast("请输入验证码!")
            } else {
                showDialog()
                bindPhone(phone, code)
            }
        }
    }

    /**
     * 11 digits starting with 1, as in MainActivity.showBindDialog.
     */
    fun isPhone(phone: String): Boolean = phone.matches(Regex("^(1)\\d{10}$"))

    fun getCode(phone: String) {
        // A failed request becomes a blank BaseSocketBean, so a toast still appears: the server's
        // msg, or 服务异常! when it is empty.
        ApiManage.getApi().getCode(phone, "bind")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext { MyToastUtils.showToast(if (it.msg.isNullOrEmpty()) "服务异常!" else it.msg) }
            .subscribe()
    }

    fun bindPhone(phone: String, code: String) {
        ApiManage.getApi().bindPhone(phone, code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext {
                dismissDialog()
                // Only code 1 counts as success. Any other answer, including the blank bean from a
                // failed request, keeps the screen open and shows the message.
                if (it.code == 1) {
                    // Updates the shared App.mobile so other screens can read the bound number
                    // without another request.
                    App.mobile = phone
                    MyToastUtils.showToast("绑定成功!")
                    setResult(Activity.RESULT_OK, Intent().putExtra("phone", phone))
                    finish()
                } else {
                    MyToastUtils.showToast(if (it.msg.isNullOrEmpty()) "服务异常!" else it.msg)
                }
            }
            .subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so no tick updates the views of a destroyed screen.
        timer?.dispose()
    }
}
