/*
 * An RxJava Consumer that accepts any Throwable and does nothing.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

object CheckJieGuoErrorConsumer : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
