/*
 * Shows one of three text documents, chosen by the "title" intent extra, under that title. The
 * user and logout agreements come from string resources with the fixed product name replaced by
 * R.string.title_name, and the privacy policy is parsed as HTML.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.utils.MyUtils
import kotlinx.android.synthetic.main.activity_look_text.*

//查看纯文本页面
class LookTextActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_look_text)
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        acitvity_look_text_back.setOnClickListener { finish() }
        val title = intent.getStringExtra("title")
        acitvity_look_text_title.text = title
        val name = getString(R.string.title_name)
        // Any title other than these three leaves the content view unset.
        if(title == "用户协议"){
            acitvity_look_text_content.text = getString(R.string.xieyi).replace("转转大师PDF转换器",name)
        } else if (title == "隐私政策"){
            acitvity_look_text_content.text = Html.fromHtml(getString(R.string.zhengce))
        } else if (title == "注销协议"){
            acitvity_look_text_content.text = getString(R.string.logout).replace("转转大师PDF转换器",name)
        }
        // LinkMovementMethod makes link spans in the text, such as those produced by
        // Html.fromHtml, respond to taps.
        acitvity_look_text_content.movementMethod = LinkMovementMethod.getInstance()
    }

}
