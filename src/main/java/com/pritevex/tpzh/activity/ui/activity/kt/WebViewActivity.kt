/*
 * Shows a web page in a WebView with JavaScript and DOM storage turned on. The WebViewClient keeps
 * http and https links in the view and hands every other scheme to the system, and the chrome
 * client copies page titles into the title bar. Back steps through the page history before closing
 * the screen.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.utils.MyUtils

import kotlinx.android.synthetic.main.activity_web_view.*

/**
 * In-app browser for the home banners: loads the "url" extra; the page title becomes the title.
 */
class WebViewActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        activity_web_view_back.setOnClickListener { onBackPressed() }
        activity_web_view_webview.settings.javaScriptEnabled = true
        activity_web_view_webview.settings.domStorageEnabled = true
        activity_web_view_webview.webViewClient = object : WebViewClient() {
            // http(s) stays in this view; other schemes go to whatever app handles them.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning false lets the WebView load the link itself; this is a prefix test, so
                // both http and https match.
                if (url == null || url.startsWith("http")) return false
                try {
                    // When no app handles the scheme, the exception is ignored, and returning true
                    // still stops the WebView from loading the link.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                }
                return true
            }
        }
        activity_web_view_webview.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // An empty or missing title keeps the previous one.
                if (!title.isNullOrEmpty()) activity_web_view_title.text = title
            }
        }
        // A missing extra loads an empty URL.
        activity_web_view_webview.loadUrl(intent.getStringExtra("url") ?: "")
    }

    // Used by both the title bar's back view and the system back key.
    override fun onBackPressed() {
        if (activity_web_view_webview.canGoBack()) {
            activity_web_view_webview.goBack()
        } else {
            finish()
        }
    }
}
