package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.UpFilesBean

import io.reactivex.functions.Function

/**
 * 上传文件失败时返回空结果
 * Any error becomes a new empty UpFilesBean, and the throwable is dropped.
 */
internal object UpFileErrorFallback : Function<Throwable, UpFilesBean> {
  override fun apply(throwable: Throwable): UpFilesBean {
    return UpFilesBean()
  }
}
