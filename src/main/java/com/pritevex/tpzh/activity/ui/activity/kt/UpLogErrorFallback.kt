package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.BaseSocketBean

import io.reactivex.functions.Function

/**
 * 上传日志失败时返回空结果
 * Any error becomes a new empty BaseSocketBean, and the throwable is dropped.
 */
internal object UpLogErrorFallback : Function<Throwable, BaseSocketBean> {
  override fun apply(throwable: Throwable): BaseSocketBean {
    return BaseSocketBean()
  }
}
