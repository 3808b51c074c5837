/*
 * Shared RxJava error consumer that ignores every Throwable it receives.
 */
package com.pritevex.tpzh.activity.ui.fragment.kt

import io.reactivex.functions.Consumer

internal object NoOpErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}
