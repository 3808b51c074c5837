/*
 * Maps any error to a new DownFileInForBean, so an RxJava stream can emit a default value instead
 * of failing.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.DownFileInForBean

import io.reactivex.functions.Function

object GetDownFileErrorMapper : Function<Throwable, DownFileInForBean> {
    override fun apply(t: Throwable): DownFileInForBean {
        return DownFileInForBean()
    }
}
