/*
 * Shows a chat web page in a WebView under a status-bar spacer, with a back button that finishes
 * the activity. JavaScript is on and zoom is off. Links the page follows pass through one
 * WebViewClient: mqqwpa links go to the system as ACTION_VIEW intents and all other URLs load in
 * the same WebView. The activity finishes itself in onStop, so it does not stay in the back stack
 * once hidden.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils

class QQWebViewActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qq_web_view)
        val layout_status_height = findViewById<View>(R.id.layout_status_height)
        val statusBarHeight = MyUtils.getStatusBarHeight(this)
        // The spacer takes the status bar's height so the page's content starts below it.
        layout_status_height.layoutParams.height = statusBarHeight
        findViewById<ImageView>(R.id.activity_qq_webview_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })
        // Each findViewById call here fetches the same WebView again; no reference to it is kept.
        findViewById<WebView>(R.id.activity_qq_webview).loadUrl("https://wp.qiye.qq.com/qidian/YOUR_QIDIAN_ID/YOUR_QIDIAN_KEY")
        //设置WebView属性，能够执行Javascript脚本
        findViewById<WebView>(R.id.activity_qq_webview).settings.javaScriptEnabled = true
        //设置布局，关闭缩放
        findViewById<WebView>(R.id.activity_qq_webview).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // These three settings keep the page at the view's own width with no pinch or on-screen
        // zoom.
        findViewById<WebView>(R.id.activity_qq_webview).settings.setSupportZoom(false)
        findViewById<WebView>(R.id.activity_qq_webview).settings.useWideViewPort = false
        findViewById<WebView>(R.id.activity_qq_webview).settings.builtInZoomControls = false


        //设置Web视图
        findViewById<WebView>(R.id.activity_qq_webview).webViewClient = object : WebViewClient() {

            override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
                return super.shouldOverrideKeyEvent(view, event)
            }

            // Returning true for every URL means the WebView never navigates on its own; this
            // method loads the non-mqqwpa ones itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                if (url!!.startsWith("mqqwpa")) {//mqqwpa开头的链接交给系统，跳转到手机QQ中
                    val intent2 = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent2.action = Intent.ACTION_VIEW
                    // A device with no app for the mqqwpa scheme makes startActivity throw; a toast
                    // says so instead.
                    try {
                        this@QQWebViewActivity.startActivity(intent2)
                    } catch (e: ActivityNotFoundException) {
                        MyToastUtils.showToast("未找到可以打开该链接的应用")
                    }
                } else {
                    view?.loadUrl(url)//其余链接在当前WebView中加载
                }
                return true
            }

            // Returning null lets the WebView fetch every resource as usual.
            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                return null
            }
        }

    }

    override fun onStop() {
        super.onStop()
        // Finishing here closes the page whenever it stops, for example after an mqqwpa link opens
        // another app, so returning lands on the previous screen.
        finish()
    }
}
