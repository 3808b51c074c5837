/*
 * Handles the download-info response for MergeFileActivity. A bean with a non-empty fileurl starts
 * a DownLoadManager download to a local path and attaches a DownStatusListener for the outcome. An
 * empty URL, a null bean or null data instead uploads a log, records status "2", dismisses the
 * dialog, shows a toast and sends an analytics event.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.google.gson.Gson
import com.pritevex.tpzh.App
import com.pritevex.tpzh.manager.DownLoadManager
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils
import com.umeng.analytics.MobclickAgent

import io.reactivex.functions.Consumer

import java.util.HashMap

/**
 * Starts downloading the converted file, or logs and reports a missing download address.
 */
class GetDownFileConsumer(activity: MergeFileActivity, key: String) : Consumer<com.pritevex.tpzh.bean.DownFileInForBean> {

    /**
     * Public so that DownStatusListener can reach the activity through this consumer.
     */
    val activity: MergeFileActivity = activity
    /**
     * File key used for the failure record when no bean data carries one.
     */
    private val key: String = key

    override fun accept(t: com.pritevex.tpzh.bean.DownFileInForBean?) {
        if (t != null && t.data != null) {
            if (t.data.fileurl.isNotEmpty()) {
                // The local target is App.APP_DOWN_PATH followed by the file name taken from the
                // URL.
                val path = App.APP_DOWN_PATH + MyUtils.getUrlFileName(t.data.fileurl)
                DownLoadManager.getInstance().startDown(path, t.data.fileurl)
                DownLoadManager.getInstance().setOnDownStatusListen(
                        DownStatusListener(this, t)
                )
            } else {
                activity.upLog(Gson().toJson(t), "获取下载地址错误==链接为空")
                activity.upRecord("2", t.data.file_key)
                activity.dismissDialog()
                MyToastUtils.showToast("下载失败!")
                val map = HashMap<String, String>()
                map.put("event", "下载失败")
                map.put("time", System.currentTimeMillis().toString() + "")
                map.put("title", activity.toolTitle)
                MobclickAgent.onEvent(activity, "click_error_event", map)
            }
        } else if (t == null) {
            activity.upLog(Gson().toJson(t), "获取下载地址错误==数据为空")
            activity.upRecord("2", key)
            activity.dismissDialog()
            MyToastUtils.showToast("服务异常!")
            val map = HashMap<String, String>()
            map.put("event", "获取下载地址错误")
            map.put("time", System.currentTimeMillis().toString() + "")
            map.put("title", activity.toolTitle)
            MobclickAgent.onEvent(activity, "click_error_event", map)
        } else if (t.data == null) {
            activity.upLog(Gson().toJson(t), "获取下载地址错误==数据为空")
            activity.upRecord("2", key)
            activity.dismissDialog()
            MyToastUtils.showToast("服务异常!")
            val map = HashMap<String, String>()
            map.put("event", "获取下载地址错误")
            map.put("time", System.currentTimeMillis().toString() + "")
            map.put("title", activity.toolTitle)
            MobclickAgent.onEvent(activity, "click_error_event", map)
        }
    }

}
