/*
 * Handles the server's answer naming where the merged PDF can be downloaded. A non-empty fileurl
 * starts DownLoadManager into App.APP_DOWN_PATH and leaves progress and the end to
 * DownFileStatusListener, which gets this consumer and the answer. A null answer, null data or an
 * empty URL ends the job at once.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.google.gson.Gson
import com.pritevex.tpzh.App
import com.pritevex.tpzh.bean.DownFileInForBean
import com.pritevex.tpzh.manager.DownLoadManager
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils

import io.reactivex.functions.Consumer

/**
 * Every failure path logs the bean, calls upRecord with "2" and the file key, dismisses the dialog
 * and shows a toast.
 */
class PdfMergeDownFileConsumer(val activity: PdfMergeActivity) : Consumer<DownFileInForBean> {
    override fun accept(t: DownFileInForBean?) {
        if (t != null) {
            if (t.data != null) {
                //下载文件
                if (t.data.fileurl.length > 0) {
                    // The local name comes only from the URL, so two URLs ending in the same file
                    // name share one path.
                    val folerPath = App.APP_DOWN_PATH + MyUtils.getUrlFileName(t.data.fileurl)
                    DownLoadManager.getInstance().startDown(folerPath, t.data.fileurl)
                    // The listener is attached after startDown has been called.
                    DownLoadManager.getInstance()
                            .setOnDownStatusListen(DownFileStatusListener(this, t))
                } else {
                    // The answer is logged as JSON together with the reason, so the empty link can
                    // be traced.
                    val json = Gson().toJson(t)
                    activity.upLog(json, "获取下载地址错误==链接为空")
                    activity.upRecord("2", activity.fileKey)
                    activity.dismissDialog()
                    MyToastUtils.showToast("下载失败!")
                }
            } else {
                // Missing data shows 服务异常, while an empty link shows 下载失败.
                val json = Gson().toJson(t)
                activity.upLog(json, "获取下载地址错误==数据为空")
                activity.upRecord("2", activity.fileKey)
                activity.dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }
        } else {
            // t is null here, so Gson writes the JSON as the literal null.
            activity.upLog(Gson().toJson(t), "获取下载地址错误==数据为空")
            activity.upRecord("2", activity.fileKey)
            activity.dismissDialog()
            MyToastUtils.showToast("服务异常!")
        }
    }

}
