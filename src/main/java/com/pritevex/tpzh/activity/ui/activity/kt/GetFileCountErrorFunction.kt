package com.pritevex.tpzh.activity.ui.activity.kt

import io.reactivex.functions.Function

/**
 * Falls back to an empty bean when the file count request fails.
 */
object GetFileCountErrorFunction : Function<Throwable, com.pritevex.tpzh.bean.FileCountBean> {
    /**
     * Any failure yields a new default bean. GetFileCountConsumer acts only when the code equals
     * 1.
     */
    override fun apply(t: Throwable): com.pritevex.tpzh.bean.FileCountBean {
        return com.pritevex.tpzh.bean.FileCountBean()
    }
}
