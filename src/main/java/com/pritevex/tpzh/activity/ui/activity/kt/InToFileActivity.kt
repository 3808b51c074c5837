/*
 * Static help screen for importing files. It fits a spacer view to the status bar height, closes
 * when the back icon is tapped, and fills the second instruction step with the app title string,
 * so the hint names the app.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.utils.MyUtils

class InToFileActivity : BaseActivity<BasePresent>() {

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_to_file)

        // Setting the spacer to the status bar height keeps the header below the system bar.
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        // 返回
        findViewById<ImageView>(R.id.into_file_back).setOnClickListener { finish() }
        // 导入提示文字
        findViewById<TextView>(R.id.into_file_text).text = "2、在弹出的选择框中选择“" + resources.getString(R.string.title_name) + "”导入即可"
    }

}
