/*
 * Receives DownLoadManager status callbacks for one DownFileInForBean and acts on the
 * MergeFileActivity of the GetDownFileConsumer that created it. A success passes the local path,
 * title, download URL, file key and type to ConvertSuccessActivity. An error uploads a log,
 * records status "2" for the file key, dismisses the dialog, shows a toast and sends an analytics
 * event.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent

import com.google.gson.Gson
import com.pritevex.tpzh.manager.DownLoadManager
import com.pritevex.tpzh.utils.MyToastUtils
import com.umeng.analytics.MobclickAgent

import java.util.HashMap

/**
 * Opens the result screen once the converted file is downloaded, or reports the failure.
 */
class DownStatusListener(consumer: GetDownFileConsumer, downFileInForBean: com.pritevex.tpzh.bean.DownFileInForBean) : DownLoadManager.OnDownStatusListen {
    private val outer: GetDownFileConsumer = consumer
    private val downFileInForBean = downFileInForBean

    override fun onSuccess(path: String) {
        outer.activity.dismissDialog()
        val intent = Intent(outer.activity, ConvertSuccessActivity::class.java)
        intent.putExtra("path", path)
        intent.putExtra("title", outer.activity.toolTitle)
        intent.putExtra("down", downFileInForBean.data.downloadurl)
        intent.putExtra("filekey", downFileInForBean.data.file_key)
        intent.putExtra("type", outer.activity.type)
        outer.activity.startActivity(intent)
        // finish() drops the merge screen from the back stack once the result screen is started.
        outer.activity.finish()
    }

    override fun onError(e: Throwable) {
        // The whole bean is serialized with Gson, so the log holds the server response.
        outer.activity.upLog(Gson().toJson(downFileInForBean), "下载文件错误==" + e.toString())
        outer.activity.upRecord("2", downFileInForBean.data.file_key)
        outer.activity.dismissDialog()
        MyToastUtils.showToast("下载失败!")
        val map = HashMap<String, String>()
        map.put("event", "下载失败")
        map.put("time", System.currentTimeMillis().toString() + "")
        map.put("title", outer.activity.toolTitle)
        MobclickAgent.onEvent(outer.activity, "click_error_event", map)
    }

}
