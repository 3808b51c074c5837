/*
 * Runnable wrapping an Aliyun segmentation response; when run, it stores the result image URL on
 * MattingActivity, then calls fetch with MattingGetFunGeLambda to display it.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.aliyun.imageseg20191230.models.SegmentCommonImageResponse

//抠图获取阿里云返回的图片
internal class MattingGetFunGeRunnable(
    val activity: MattingActivity,
    val segmentCommonImageResponse: SegmentCommonImageResponse?
) :
    Runnable {
    override fun run() {
        //设置图片链接
        activity.imageURL = segmentCommonImageResponse?.body?.data?.imageURL.toString()
        //加载图片
        activity.fetch(MattingGetFunGeLambda(this))
    }

}
