package com.pritevex.tpzh.activity.ui.activity.kt

import io.reactivex.functions.Consumer

/**
 * Log upload errors are swallowed without any handling.
 */
internal object UpLogErrorConsumer : Consumer<Throwable> {
  override fun accept(throwable: Throwable) {
  }
}
