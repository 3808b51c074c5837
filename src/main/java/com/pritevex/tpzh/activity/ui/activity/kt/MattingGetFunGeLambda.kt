/*
 * Function handed to MattingActivity.fetch; it loads the segmented image URL from the runnable's
 * response into activity_matting_imgae, passing image_default as the default drawable.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.widget.ImageView
import com.pritevex.tpzh.R
import com.pritevex.tpzh.utils.ImageLoadUtils

///回调方法
internal class MattingGetFunGeLambda(private val runnable: MattingGetFunGeRunnable) : () -> Unit {
    override fun invoke() {
        val url = runnable.segmentCommonImageResponse?.body?.data?.imageURL
        ImageLoadUtils.loadImage(url, runnable.activity.findViewById<ImageView>(R.id.activity_matting_imgae), R.drawable.image_default)
    }

}
