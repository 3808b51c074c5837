package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.BaseSocketBean

import io.reactivex.functions.Function

/**
 * 更新操作记录失败时返回空结果
 * Any error becomes a new empty BaseSocketBean, and the throwable is dropped.
 */
internal object UpRecordErrorFallback : Function<Throwable, BaseSocketBean> {
  override fun apply(throwable: Throwable): BaseSocketBean {
    return BaseSocketBean()
  }
}
