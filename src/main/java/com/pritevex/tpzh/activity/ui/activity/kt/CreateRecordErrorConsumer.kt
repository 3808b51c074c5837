/*
 * An RxJava Consumer that receives any Throwable and ignores it.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import io.reactivex.functions.Consumer

object CreateRecordErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
