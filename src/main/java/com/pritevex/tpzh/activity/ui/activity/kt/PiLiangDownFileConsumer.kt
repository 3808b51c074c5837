/*
 * Turns the download-address reply for one row into a local file. With a fileurl it downloads that
 * file; without one it downloads a zip from downloadurl. A name that already exists in
 * App.APP_DOWN_PATH gets the reply's id and createtime added. On success the row is marked done,
 * the result is stored locally and added to the gallery, status "3" is recorded and
 * PiLiangActivity.getGoToFile starts the next row. Every failure records "2", stops the download
 * ticker, calls failHint and sends a "click_error_event" analytics event.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.view.View

import com.blankj.utilcode.util.FileUtils
import com.google.gson.Gson
import com.pritevex.tpzh.App
import com.pritevex.tpzh.bean.DownFileInForBean
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.manager.DownLoadManager
import com.pritevex.tpzh.utils.MyLogUtils
import com.pritevex.tpzh.utils.MyUtils
import com.umeng.analytics.MobclickAgent

import io.reactivex.functions.Consumer

import java.io.File
import java.util.HashMap

/**
 * Handles the download-address reply for one list item. It picks a local path, starts the
 * download, then updates the item, its row and the records when the download ends.
 */
class PiLiangDownFileConsumer(private val activity: PiLiangActivity, private val fileInForBean: FileInForBean,
                          private val layout: View) : Consumer<DownFileInForBean> {
    /**
     * getDownFile observes on the main thread, so this method runs there and may touch the
     * activity's views.
     */
    override fun accept(bean: DownFileInForBean?) {
        // A null bean, a code other than 1, or missing data all take the same failure path: log,
        // upRecord "2", fail hint and analytics event.
        if(bean != null) {
            val code = bean.code
            if (code == 1 && bean.data != null) {
                val url = bean.data.fileurl
                // A non-empty fileurl downloads that single file. An empty one downloads a zip
                // from downloadurl instead.
                if(url.isNotEmpty()){
                    // The name comes from the file URL, so the saved file keeps the server's
                    // extension.
                    val serverFileName = MyUtils.getUrlFileName(bean.data.fileurl)
                    val len = serverFileName.lastIndexOf(".")
                    // Base name without its extension, e.g. "photo.png" gives "photo".
                    val fileName = serverFileName.substring(0, len)
                    val fileType = MyUtils.getFileType(serverFileName)
                    // The first choice is the server's own name in the download folder.
                    var newFilePath = App.APP_DOWN_PATH + serverFileName
                    val file = File(newFilePath)
                    //判断本地有没有存在这个文件
                    if (file.exists()) {
                        // Only the first name is checked. On a clash, id and createtime are
                        // appended, e.g. "photo_" + id + "_" + createtime + ".png", so the earlier
                        // file is kept.
                        val lastFileName = fileName + "_" + bean.data.id + "_" + bean.data.createtime + "." + fileType
                        newFilePath = App.APP_DOWN_PATH + lastFileName
                    }
                    // The file is downloaded from fileurl to the chosen path, and the listener is
                    // registered right after.
                    DownLoadManager.getInstance().startDown(newFilePath, bean.data.fileurl)
                    DownLoadManager.getInstance().setOnDownStatusListen(object : DownLoadManager.OnDownStatusListen {
                        override fun onSuccess(path: String) {
                            //下载成功
                            activity.cancelDisposable(activity.downDisposable)
                            // 60 * 6 is 360, just above the ticker's cap of 358, so the row shows
                            // full.
                            activity.progressNumber = 60 * 6
                            fileInForBean.progress = activity.progressNumber
                            // Status 2 counts the row as done in isRunning and modifyprogressbar.
                            fileInForBean.status = 2
                            fileInForBean.newFilePath = path
                            fileInForBean.filekey = bean.data.file_key
                            // downUrl is what the share dialog copies as the download link.
                            fileInForBean.downUrl = bean.data.downloadurl
                            fileInForBean.newSize = FileUtils.getFileLength(path)
                            MyLogUtils.testLog("index=" + fileInForBean.mindex)
                            if(activity.mAdapter !=null){
                                // Only this item's row is refreshed, by its mindex.
                                activity.mAdapter!!.notifyItemChanged(fileInForBean.mindex)
                            }
                            // start is cleared before getGoToFile, which otherwise returns without
                            // starting anything.
                            activity.start =false
                            // The local-data type depends on the screen title. One exact title
                            // maps to "imagegeshi" and every other title to "imagecompress".
                            MyUtils.saveLocalData(bean.data.file_key,if(activity.toolTitle == "图片格式转换") "imagegeshi" else "imagecompress",path)
                            // A successful download reports "3". Every failure path reports "2".
                            activity.upRecord("3",activity.getFileKey())

                            // The file is registered with the gallery before getGoToFile moves on.
                            MyUtils.updateGallery(activity, path)
                            // Called last, after every field of this row is set, so the next row
                            // starts from a finished state.
                            activity.getGoToFile()
                        }

                        override fun onError(e: Throwable) {
                            // Log the whole reply together with the download exception.
                            activity.upLog(Gson().toJson(bean), "下载文件错误==" + e.toString())
                            activity.upRecord("2",activity.getFileKey())
                            MyLogUtils.d("tag", "6")
                            activity.cancelDisposable(activity.downDisposable)
                            // failHint unlocks the queue when this row is current, and marks it
                            // -1.
                            activity.failHint(layout, fileInForBean)
                            // The event carries its name, the time in ms and the screen title.
                            val map = HashMap<String, String>()
                            map.put("event", "下载文件错误")
                            map.put("time", System.currentTimeMillis().toString())
                            map["title"] = activity.toolTitle
                            MobclickAgent.onEvent(activity, "click_error_event", map)
                        }

                    })
                }else{
                    //这时候是下载压缩文件
                    val filename = fileInForBean.name //123.jpg
                    val len = filename.lastIndexOf(".")
                    // A name with no dot is used whole. For example, "123.jpg" gives "123" and
                    // "abc" stays "abc", so the zip is "123.zip" or "abc.zip".
                    val name = if (len >= 0) filename.substring(0, len) else filename
                    val lastZipFileName = "$name.zip"
                    var newFilePath = App.APP_DOWN_PATH + lastZipFileName

                    // The zip name is checked for a clash just as a single file is.
                    val file = File(newFilePath)
                    //判断本地有没有存在这个文件
                    if (file.exists()) {
                        // This is the same clash rule as the single-file branch, with the suffix
                        // always ".zip".
                        val lastFileName = name + "_" + bean.data.id + "_" + bean.data.createtime + ".zip"
                        newFilePath = App.APP_DOWN_PATH + lastFileName
                    }
                    // This branch downloads from downloadurl, not fileurl.
                    DownLoadManager.getInstance().startDown(newFilePath, bean.data.downloadurl)
                    DownLoadManager.getInstance().setOnDownStatusListen(object : DownLoadManager.OnDownStatusListen {
                        override fun onSuccess(path: String) {
                            //下载成功
                            activity.cancelDisposable(activity.downDisposable)
                            activity.progressNumber = 60 * 6
                            fileInForBean.progress = activity.progressNumber
                            fileInForBean.status = 2
                            fileInForBean.newFilePath = path
                            fileInForBean.filekey = bean.data.file_key
                            fileInForBean.downUrl = bean.data.downloadurl
                            fileInForBean.newSize = FileUtils.getFileLength(path)
                            MyLogUtils.testLog("index=" + fileInForBean.mindex)
                            if(activity.mAdapter !=null){
                                activity.mAdapter!!.notifyItemChanged(fileInForBean.mindex)
                            }
                            activity.start =false
                            // The local-data type follows the same title rule as the single-file
                            // branch.
                            MyUtils.saveLocalData(bean.data.file_key,if(activity.toolTitle == "图片格式转换") "imagegeshi" else "imagecompress",path)

                            // In this branch the gallery update runs before upRecord; both still
                            // run before getGoToFile.
                            MyUtils.updateGallery(activity, path)
                            activity.upRecord("3",activity.getFileKey())
                            activity.getGoToFile()
                        }

                        override fun onError(e: Throwable) {
                            activity.upLog(Gson().toJson(bean), "下载文件错误==" + e.toString())
                            // The failure handling matches the single-file branch; only the debug
                            // tag differs.
                            activity.upRecord("2",activity.getFileKey())
                            MyLogUtils.d("tag", "11")
                            activity.cancelDisposable(activity.downDisposable)
                            activity.failHint(layout, fileInForBean)
                            val map = HashMap<String, String>()
                            map.put("event", "下载文件错误")
                            map.put("time", System.currentTimeMillis().toString())
                            map["title"] = activity.toolTitle
                            MobclickAgent.onEvent(activity, "click_error_event", map)
                        }

                    })
                }
            } else {
                // This path is reached when the code is not 1 or data is null.
                activity.upLog(Gson().toJson(bean), "获取下载地址错误==数据为空")
                activity.upRecord("2",activity.getFileKey())
                MyLogUtils.d("tag", "7")
                activity.cancelDisposable(activity.downDisposable)
                activity.failHint(layout, fileInForBean)
                // A missing address sends "获取下载地址错误" instead of the download-error event.
                val map = HashMap<String, String>()
                map.put("event", "获取下载地址错误")
                map.put("time", System.currentTimeMillis().toString())
                map["title"] = activity.toolTitle
                MobclickAgent.onEvent(activity, "click_error_event", map)
            }
        }else{
            // Gson writes a null bean as the text "null".
            activity.upLog(Gson().toJson(bean), "获取下载地址错误==数据为空")
            // The null reply is recorded and failed exactly like a bad code, with its own debug
            // tag.
            activity.upRecord("2",activity.getFileKey())
            MyLogUtils.d("tag", "8")
            activity.cancelDisposable(activity.downDisposable)
            activity.failHint(layout, fileInForBean)
            val map = HashMap<String, String>()
            map.put("event", "获取下载地址错误")
            map.put("time", System.currentTimeMillis().toString())
            map["title"] = activity.toolTitle
            MobclickAgent.onEvent(activity, "click_error_event", map)
        }
    }
}
