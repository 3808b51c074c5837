package com.pritevex.tpzh.activity.ui.activity.kt

import io.reactivex.functions.Function

/**
 * Falls back to an empty bean when the download info request fails.
 */
object GetDownFileErrorFunction : Function<Throwable, com.pritevex.tpzh.bean.DownFileInForBean> {
    /**
     * A new default bean replaces any failure; GetDownFileConsumer treats a bean without data as a
     * service failure.
     */
    override fun apply(t: Throwable): com.pritevex.tpzh.bean.DownFileInForBean {
        return com.pritevex.tpzh.bean.DownFileInForBean()
    }
}
