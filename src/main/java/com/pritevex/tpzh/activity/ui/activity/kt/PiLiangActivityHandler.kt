/*
 * Handler, bound to the constructing thread's looper, that finishes one batch item on message 1.
 * It cancels yasuoDisposable and then uses activity.isSuccess to choose a branch. On success it
 * marks the bean done, redraws its row, saves the output and schedules HandleMessageRunnable. On
 * failure it reports the bean through failHint and upRecord.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.os.Handler
import android.os.Message
import android.view.View

import com.blankj.utilcode.util.FileUtils
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.utils.MyLogUtils
import com.pritevex.tpzh.utils.MyUtils

class PiLiangActivityHandler(activity: PiLiangActivity) : Handler() {
    private val activity: PiLiangActivity

    init {
        this.activity = activity
    }

    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        var bean: FileInForBean
        // The cast runs before what is checked, so every message sent here must carry a
        // FileInForBean in obj.
        bean = msg?.obj as FileInForBean
        when (msg?.what) {
            1-> {//完成单项
                activity.cancelDisposable(activity.yasuoDisposable)

                if (activity.isSuccess) {
                    activity.progressNumber = 360
                    bean.progress = activity.progressNumber
                    // mindex must be non-null because it selects the single row redrawn below.
                    bean.status = 2
                    bean.filekey = bean.key
                    bean.downUrl = ""
                    bean.newSize = FileUtils.getFileLength(bean.newFilePath)

                    MyLogUtils.testLog("index="+bean.mindex!!)
                    activity.mAdapter?.notifyItemChanged(bean.mindex!!)

                    activity.start =false

                    activity.modifyprogressbar()

                    // "图片格式转换" saves under "imagegeshi", and any other title saves under
                    // "imagecompress".
                    MyUtils.saveLocalData(bean.filekey, if (activity.toolTitle == "图片格式转换")
                        "imagegeshi" else "imagecompress",
                        activity.savePath)
                    MyUtils.updateGallery(activity, activity.savePath)


                    // HandleMessageRunnable runs about 1500 ms later, after the save and gallery
                    // update calls have been made.
                    Handler().postDelayed(HandleMessageRunnable(activity),1500)


                } else {
                    // On failure the bean's status is left unchanged, and upRecord gets "2" with
                    // the bean's key.
                    activity.failHint(View(activity),bean)
                    activity.modifyprogressbar()
                    activity.upRecord("2", bean.key)
                }
            }
        }
    }

}
