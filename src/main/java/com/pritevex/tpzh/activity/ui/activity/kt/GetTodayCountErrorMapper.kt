/*
 * Maps any Throwable to a fresh default FileCountBean, the shape RxJava's onErrorReturn takes, so
 * a failed request yields an empty result.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.FileCountBean

import io.reactivex.functions.Function

object GetTodayCountErrorMapper : Function<Throwable, FileCountBean> {
    /**
     * Any error becomes an empty FileCountBean, as in GetFileCountErrorMapper.
     */
    override fun apply(t: Throwable): FileCountBean {
        return FileCountBean()
    }
}
