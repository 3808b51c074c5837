/*
 * Shared singleton Consumer<Throwable> for RxJava subscriptions; it takes a nullable throwable.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import io.reactivex.functions.Consumer

/**
 * 错误不做处理
 */
internal object UpLogErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {}
}
