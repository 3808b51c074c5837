/*
 * RxJava error consumer that ignores every Throwable it receives.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import io.reactivex.functions.Consumer

//获取sts异常
internal object MattingStsErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {

    }
}
