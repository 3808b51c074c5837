/*
 * Error handler for the record update: it logs a fixed debug line and drops the throwable.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.utils.MyLogUtils

import io.reactivex.functions.Consumer

internal object UpRecordErrorConsumer : Consumer<Throwable> {
  override fun accept(throwable: Throwable) {
    MyLogUtils.d("upRecord", "更新结果的key2：")
  }
}
