package com.pritevex.tpzh.activity.ui.activity.kt

import io.reactivex.functions.Consumer

/**
 * Record upload errors are swallowed without any handling.
 */
internal object UpRecordErrorConsumer : Consumer<Throwable> {
  override fun accept(throwable: Throwable) {
  }
}
