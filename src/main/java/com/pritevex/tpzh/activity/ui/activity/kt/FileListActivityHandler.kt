/*
 * Turns the file entries the FileListActivity has collected into FileInForBean records and writes
 * each source's list to spUtils as JSON. Messages 1, 2, 4 and 5 each handle one source's entries:
 * this app, WeChat, QQ and DingTalk. Message 3 sorts a general scan into those lists by path,
 * skipping duplicates, and builds the combined list. It then updates the tab counts and the
 * empty-state views, and shows the chosen list. All state lives in the activity's public lists,
 * which this handler changes in place. Message 3 dedups against the per-source lists, so a file a
 * per-source message already added is skipped only if that message was handled first.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.os.Handler
import android.os.Message
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import com.blankj.utilcode.util.FileUtils
import com.google.gson.Gson
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.utils.MyLogUtils

/**
 * Keeps a direct reference to the activity. The no-argument Handler binds to the Looper of the
 * constructing thread, and message 3 changes views, so this must be built on the main thread.
 */
class FileListActivityHandler(activity: FileListActivity) : Handler() {
    val activity: FileListActivity = activity


    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        // A null message matches no branch and does nothing. Code 3 is the only branch that
        // touches the UI.
        when (msg?.what) {
            1 -> {
                activity.cachedAppList.clear()
                for (bean in activity.appFiles) {
                    // Only files with a positive length are kept, so empty files never reach the
                    // lists or the stored JSON.
                    if (FileUtils.getFileLength(bean.file) > 0) {

                        var thisBean = FileInForBean()
                        thisBean.name = bean.file.name
                        thisBean.path = bean.file.absolutePath
                        thisBean.time = bean.file.lastModified()
                        thisBean.size = FileUtils.getFileLength(bean.file)
                        // Only the app source copies the password flag; the other sources leave
                        // ispwd at its default.
                        thisBean.ispwd = bean.isPwd
                        thisBean.origin = "本App"
                        // Entries are appended to appFileList, which this handler never clears, so
                        // earlier entries stay in it.
                        activity.appFileList.add(thisBean)
                    }
                }
                // The whole appFileList is serialized under "AppList". Clearing appFiles
                // afterwards means a later message 1 only handles newly gathered entries.
                val json = Gson().toJson(activity.appFileList)
                activity.spUtils.put("AppList", json)
                activity.appFiles.clear()
            }
            2 -> {
                activity.cachedWxList.clear()
                for (bean in activity.wxFiles) {
                    if (FileUtils.getFileLength(bean.file) > 0) {

                        var thisBean = FileInForBean()
                        thisBean.name = bean.file.name
                        thisBean.path = bean.file.absolutePath
                        thisBean.time = bean.file.lastModified()
                        thisBean.size = FileUtils.getFileLength(bean.file)
                        thisBean.origin = "微信"
                        activity.wxFileList.add(thisBean)
                    }
                }
                // Stored under "WxList", the key for the WeChat list.
                val json = Gson().toJson(activity.wxFileList)
                activity.spUtils.put("WxList", json)
                activity.wxFiles.clear()
            }
            4 -> {
                activity.cachedQqList.clear()
                for (bean in activity.qqFiles) {
                    if (FileUtils.getFileLength(bean.file) > 0) {

                        var thisBean = FileInForBean()
                        thisBean.name = bean.file.name
                        thisBean.path = bean.file.absolutePath
                        thisBean.time = bean.file.lastModified()
                        thisBean.size = FileUtils.getFileLength(bean.file)
                        thisBean.origin = "QQ"
                        activity.qqFileList.add(thisBean)
                    }
                }
                val json = Gson().toJson(activity.qqFileList)
                // Stored under "QQList", the key for the QQ list.
                activity.spUtils.put("QQList", json)
                activity.qqFiles.clear()
            }
            5 -> {
                activity.cachedDdList.clear()
                for (bean in activity.ddFiles) {
                    if (FileUtils.getFileLength(bean.file) > 0) {

                        var thisBean = FileInForBean()
                        thisBean.name = bean.file.name
                        thisBean.path = bean.file.absolutePath
                        thisBean.time = bean.file.lastModified()
                        thisBean.size = FileUtils.getFileLength(bean.file)
                        thisBean.origin = "钉钉"
                        activity.ddFileList.add(thisBean)
                    }
                }
                val json = Gson().toJson(activity.ddFileList)
                MyLogUtils.testLog("ddFileList" + activity.ddFileList.size)
                // Stored under "DDList", the key for the DingTalk list, after logging the list
                // size.
                activity.spUtils.put("DDList", json)
                activity.ddFiles.clear()

            }
            3 -> {
                // allFileList is rebuilt from scratch on every full scan, unlike the per-source
                // lists.
                activity.allFileList.clear()
                for (bean in activity.files) {
                    if (FileUtils.getFileLength(bean.file) > 0) {

                        var thisBean = FileInForBean()
                        thisBean.name = bean.file.name
                        thisBean.path = bean.file.absolutePath
                        thisBean.time = bean.file.lastModified()
                        thisBean.size = FileUtils.getFileLength(bean.file)
                        val lowCasePath = bean.file.absolutePath.toLowerCase()
                        // Matching uses substrings of the lowercased path, and the first branch
                        // that matches wins. For example, a path containing both
                        // "micromsg/download" and "dingtalk" is filed as WeChat.
                        if (lowCasePath.contains(App.savepaht + "/down".toLowerCase())) {
                            thisBean.origin = "本App"
                            // The comparison ignores case, so a file already added by message 1
                            // under a different letter case is not added twice.
                            var isIn = activity.appFileList.any { it.path.toLowerCase() == thisBean.path.toLowerCase() }  //是否存在于本App列表

                            if (!isIn)
                                activity.appFileList.add(thisBean)
                        } else if (lowCasePath.contains("micromsg/download")) {
                            thisBean.origin = "微信"
                            var isIn = activity.wxFileList.any { it.path.toLowerCase() == thisBean.path.toLowerCase() }  //是否存在于微信列表

                            if (!isIn)
                                activity.wxFileList.add(thisBean)
                        } else if (lowCasePath.contains("tencent/qqfile_recv")) {
                            thisBean.origin = "QQ"
                            var isIn = activity.qqFileList.any { it.path.toLowerCase() == thisBean.path.toLowerCase() }  //是否存在于QQ列表
                            if (!isIn)
                                activity.qqFileList.add(thisBean)
                        } else if (lowCasePath.contains("dingtalk")) {
                            thisBean.origin = "钉钉"
                            var isIn = activity.ddFileList.any { it.path.toLowerCase() == thisBean.path.toLowerCase() }  //是否存在于钉钉列表
                            if (!isIn)
                                activity.ddFileList.add(thisBean)
                        } else {
                            // Unmatched files whose name contains ".txt" anywhere are dropped, so
                            // "a.txt.bak" is dropped as well.
                            if (!thisBean.name.toLowerCase().contains(".txt")) {
                                // The rest are added only if their path is not in the cached
                                // WeChat or QQ lists.
                                var thatList = activity.cachedWxList + activity.cachedQqList
                                var isIn = thatList.any { it.path.toLowerCase() == thisBean.path.toLowerCase() }  //是否存在于其他列表
                                if (!isIn)
                                    activity.allFileList.add(thisBean)
                            }
                        }

                    }
                }
                // Unclassified files come first, then the app, WeChat, QQ and DingTalk lists. Any
                // later sort by the activity decides the order shown.
                activity.allFileList.addAll(activity.appFileList)
                activity.allFileList.addAll(activity.wxFileList)
                activity.allFileList.addAll(activity.qqFileList)
                activity.allFileList.addAll(activity.ddFileList)

                activity.files.clear()
                // Each tab label shows the count that getFileNumber returns for its list.
                activity.findViewById<RadioButton>(R.id.activity_file_list_all).text = "全部(${activity.getFileNumber(activity.allFileList)})"
                activity.findViewById<RadioButton>(R.id.activity_file_list_weixin).text = "微信(${activity.getFileNumber(activity.wxFileList)})"
                activity.findViewById<RadioButton>(R.id.activity_file_list_qq).text = "QQ(${activity.getFileNumber(activity.qqFileList)})"
                activity.findViewById<RadioButton>(R.id.activity_file_list_dd).text = "钉钉(${activity.getFileNumber(activity.ddFileList)})"
                var show: List<FileInForBean> = ArrayList()
                // selectMuLu values 1 to 4 pick the all, WeChat, QQ or DingTalk list. Any other
                // value leaves show empty, which leads to the empty-state layout.
                if (activity.selectMuLu == 1) {
                    show = activity.sort(activity.allFileList)
                } else if (activity.selectMuLu == 2) {
                    show = activity.sort(activity.wxFileList)
                } else if (activity.selectMuLu == 3) {
                    show = activity.sort(activity.qqFileList)
                } else if (activity.selectMuLu == 4) {
                    show = activity.sort(activity.ddFileList)
                }

                // The list and empty views are swapped only when the current visibility differs,
                // so repeated results with the same outcome leave them as they are.
                if (show.size > 0) {
                    if (activity.findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility == View.GONE) {
                        activity.findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility = View.VISIBLE
                        activity.findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.GONE
                        activity.findViewById<LinearLayout>(R.id.activity_file_list_nofile_hint).visibility = View.GONE
                    }
                } else {
                    if (activity.findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility == View.VISIBLE) {
                        activity.findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility = View.GONE
                        activity.findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility = View.VISIBLE
                    }
                    // The hint is made visible on every empty result, even when the list layout
                    // was already gone.
                    activity.findViewById<LinearLayout>(R.id.activity_file_list_nofile_hint).visibility = View.VISIBLE

                }

                // The loading dialog is dismissed only on this branch. Messages 1, 2, 4 and 5
                // leave it open until the full scan finishes.
                activity.dismissDialog()
                activity.setShowList(show)

                // The adapter is created once, on the first full result, with this handler and the
                // show list. Later results only replace its data through setNewData.
                if (activity.mAdapter == null) {
                    activity.mAdapter = FileListAdapter(this, show, R.layout.item_files_list3, show)
                    activity.findViewById<RecyclerView>(R.id.activity_file_list_rv).adapter = activity.mAdapter
                } else {
                    activity.mAdapter?.setNewData(show)
                }
            }

        }
    }

}
