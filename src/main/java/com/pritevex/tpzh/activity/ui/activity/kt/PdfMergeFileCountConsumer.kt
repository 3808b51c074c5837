/*
 * Reads the free-file count for PDF merge and decides how the merge goes on. Logged-in users go to
 * getInfor. Visitors under both limits go to getService, or first to a hint dialog when isPDFMaJia
 * is true, and the rest get the VIP hint.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.App
import com.pritevex.tpzh.bean.FileCountBean
import com.pritevex.tpzh.manager.AdUtils
import com.pritevex.tpzh.manager.YouMengManager

import io.reactivex.functions.Consumer

/**
 * Only mType "2" goes further; a null bean or a code other than 1 only dismisses the dialog.
 */
class PdfMergeFileCountConsumer(val activity: PdfMergeActivity, val mType: String) : Consumer<FileCountBean> {
    override fun accept(t: FileCountBean?) {
        // Closed first on every answer; the branches that go on open it again.
        activity.dismissDialog()
        if (t != null) {
            if (t.code == 1) {
                // Stored for any mType, before the mType check.
                App.mianfeiwenjian = t.data  //免费文件数量
                if (mType == "2") {
                    // With a non-empty token the user info is fetched and the visitor limits below
                    // are skipped.
                    if (activity.mApp.token.length > 0) {
                        activity.showDialog()
                        activity.getInfor()
                    } else {
                        // With App.youkecishu at 3, a stored count of 2 and a free count of 2
                        // pass, but a free count of 3 fails.
                        if ((activity.spUtils.getInt("youkecishu", 0) < App.youkecishu) && (App.mianfeiwenjian <= App.youkecishu - 1)) {
                            // The dialog's two buttons go to PdfMergeOpenVipClickListener and
                            // GetServiceClickListener, both holding this consumer.
                            if (AdUtils.isPDFMaJia(activity)) {
                                var open = PdfMergeOpenVipClickListener(this)
                                var service = GetServiceClickListener(this)
                                activity.showDecodeHintDialog("非会员用户仅支持转换文档前" + App.OtherFreePage + "页,<br />如需转换全部内容请开通会员。", open, service)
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

}
