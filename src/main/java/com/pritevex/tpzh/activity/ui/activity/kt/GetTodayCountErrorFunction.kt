package com.pritevex.tpzh.activity.ui.activity.kt

import io.reactivex.functions.Function

/**
 * Falls back to an empty bean when the request for today's conversion count fails.
 */
object GetTodayCountErrorFunction : Function<Throwable, com.pritevex.tpzh.bean.FileCountBean> {
    /**
     * A new default FileCountBean replaces any failure, and the error is not inspected.
     */
    override fun apply(t: Throwable): com.pritevex.tpzh.bean.FileCountBean = com.pritevex.tpzh.bean.FileCountBean()
}
