/*
 * Account-cancellation notice. The user can open the cancellation agreement in LookTextActivity,
 * and must tick the checkbox before moving on to LogOutSuccessActivity.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle

import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils

import kotlinx.android.synthetic.main.activity_log_out.*

/**
 * 注销账号 notice: what cancelling the account removes, the 注销协议 (LookTextActivity) to agree
 * to, then LogOutSuccessActivity for the reasons and the logOff call.
 */
class LogOutActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_out)
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        activity_log_out_back.setOnClickListener { finish() }
        // LookTextActivity receives the title "注销协议".
        activity_log_out_xieyi.setOnClickListener {
            val intent = Intent(this, LookTextActivity::class.java)
            intent.putExtra("title", "注销协议")
            startActivity(intent)
        }
        activity_log_out_ok.setOnClickListener {
            // The next page opens only after the agreement checkbox is ticked; otherwise a toast
            // asks for it.
            if (!activity_log_out_check.isChecked) {
                MyToastUtils.showToast("请先阅读并同意注销协议")
            } else {
                startActivity(Intent(this, LogOutSuccessActivity::class.java))
                // finish removes this notice, so Back from the next page does not return here.
                finish()
            }
        }
    }
}
