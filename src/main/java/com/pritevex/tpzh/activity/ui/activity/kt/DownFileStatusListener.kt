/*
 * Handles the end of a PDF-merge download through the activity held by the consumer. On success it
 * closes the dialog and opens ConvertSuccessActivity with the saved path, download URL, file key
 * and type. On error it uploads the bean as JSON with the error text, records status "2" for the
 * file key, closes the dialog and shows a toast.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent

import com.google.gson.Gson
import com.pritevex.tpzh.bean.DownFileInForBean
import com.pritevex.tpzh.manager.DownLoadManager
import com.pritevex.tpzh.utils.MyToastUtils

class DownFileStatusListener(val consumer: PdfMergeDownFileConsumer, val downFileInForBean: DownFileInForBean) : DownLoadManager.OnDownStatusListen {
    override fun onSuccess(path: String?) {
        consumer.activity.dismissDialog()
        var intent = Intent(consumer.activity, ConvertSuccessActivity::class.java)
        intent.putExtra("path", path)
        intent.putExtra("title", "PDF合并")
        intent.putExtra("down", downFileInForBean.data.downloadurl)
        intent.putExtra("filekey", downFileInForBean.data.file_key)
        intent.putExtra("type", consumer.activity.type)
        consumer.activity.startActivity(intent)
        // The merge screen finishes only after the result screen starts, so Back does not return
        // to it.
        consumer.activity.finish()
    }

    override fun onError(e: Throwable) {
        val json = Gson().toJson(downFileInForBean)
        consumer.activity.upLog(json, "下载文件错误==" + e.toString())
        consumer.activity.upRecord("2", consumer.activity.fileKey)
        consumer.activity.dismissDialog()
        MyToastUtils.showToast("下载失败!")
    }

}
