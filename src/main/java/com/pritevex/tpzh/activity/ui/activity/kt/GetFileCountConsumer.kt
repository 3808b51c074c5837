/*
 * Handles the free-file-count response for MergeFileActivity. The dialog is always dismissed. Only
 * a bean with code 1 updates App.mianfeiwenjian and, when mType is "2", chooses the next step. A
 * logged-in user goes on to getInfor, and a guest within the limits goes on to getService or a
 * hint dialog. Anyone else gets the VIP hint.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.App
import com.pritevex.tpzh.manager.AdUtils
import com.pritevex.tpzh.manager.YouMengManager

import io.reactivex.functions.Consumer

/**
 * Decides from the free file count whether the conversion may go on or the VIP hint is shown.
 */
class GetFileCountConsumer(activity: MergeFileActivity, type: String) : Consumer<com.pritevex.tpzh.bean.FileCountBean> {

    val activity: MergeFileActivity = activity
    val mType = type


    override fun accept(fileall: com.pritevex.tpzh.bean.FileCountBean?) {
        activity.dismissDialog()
        if (fileall != null && fileall.code == 1) {
            App.mianfeiwenjian = fileall.data
            if (mType == "2") {
                //判断token是否为空
                if (activity.mApp.token.isNotEmpty()) {
                    activity.showDialog()
                    activity.getInfor()
                    //如果不为空
                } else {
                    //判断是否应该展示脱敏弹窗   是否超出游客次数
                    if (activity.spUtils.getInt("youkecishu", 0) < App.youkecishu && App.mianfeiwenjian <= App.youkecishu - 1) {
                        if (AdUtils.isPDFMaJia(activity)) {
                            //脱敏弹窗
                            val clickListener = OpenVipClickListener(this)
                            val showServiceListener = ShowServiceClickListener(this)
                            // Both choices are offered here, and ShowServiceClickListener resumes
                            // the flow through getService.
                            activity.showDecodeHintDialog("非会员用户仅支持转换文档前" + App.OtherFreePage + "页,<br />如需转换全部内容请开通会员。", clickListener, showServiceListener)
                            //非脱敏版
                        } else {
                            activity.showDialog()
                            activity.getService()
                        }
                    } else {
                        YouMengManager.getInstance().sendVipHint(activity, activity.type)
                        activity.showVipHintDialog(activity.type)
                    }
                }
            }
        }
    }

}
