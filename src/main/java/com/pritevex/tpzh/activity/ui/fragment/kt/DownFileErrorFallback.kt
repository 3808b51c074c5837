/*
 * Error fallback for RxJava streams that turns any Throwable into a new, empty DownFileInForBean.
 */
package com.pritevex.tpzh.activity.ui.fragment.kt

import com.pritevex.tpzh.bean.DownFileInForBean

import io.reactivex.functions.Function

internal object DownFileErrorFallback : Function<Throwable, DownFileInForBean> {
    override fun apply(e: Throwable): DownFileInForBean = DownFileInForBean()
}
