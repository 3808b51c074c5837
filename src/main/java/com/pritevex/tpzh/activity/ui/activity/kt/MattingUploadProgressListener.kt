/*
 * Aliyun OSS upload progress callback for PutObjectRequest whose onProgress ignores every size
 * update, so nothing reports progress.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest

//阿里云上传回调
internal object MattingUploadProgressListener : OSSProgressCallback<PutObjectRequest> {
    override fun onProgress(request: PutObjectRequest, currentSize: Long, totalSize: Long) {
      }


}
