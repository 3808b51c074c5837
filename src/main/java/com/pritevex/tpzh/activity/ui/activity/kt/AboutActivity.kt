/*
 * Fills the header from resources and from the installed package, then wires each row to another
 * screen. No state is kept between calls.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle

import com.pritevex.tpzh.R
import com.pritevex.tpzh.activity.ui.activity.MainActivity
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.utils.MyUtils

import kotlinx.android.synthetic.main.activity_about.*

/**
 * 关于我们: app name and version, the agreements, and the user-started update check, which
 * MainActivity runs as checkVersion("2") when it is brought back with "isCheckVersion".
 */
class AboutActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        activity_about_back.setOnClickListener { finish() }
        activity_about_name.text = getString(R.string.title_name)
        // This is the installed package's versionName. For example, "1.0" shows as "V1.0" in both
        // the header and the update row.
        val version = "V" + packageManager.getPackageInfo(packageName, 0).versionName
        activity_about_version.text = version
        activity_about_update_text.text = version
        activity_about_xieyi.setOnClickListener { lookText("用户协议") }
        activity_about_yinsi.setOnClickListener { lookText("隐私政策") }
        activity_about_update.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("isCheckVersion", true)
            startActivity(intent)
            // Finishing removes this screen from the back stack, so going back from MainActivity
            // does not reopen it.
            finish()
        }
    }

    fun lookText(title: String) {
        // The title is the only extra passed to LookTextActivity.
        val intent = Intent(this, LookTextActivity::class.java)
        intent.putExtra("title", title)
        startActivity(intent)
    }
}
