/*
 * Maps any error to a new FileCountBean, so an RxJava stream can emit a default value instead of
 * failing.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.FileCountBean

import io.reactivex.functions.Function

object GetFileCountErrorMapper : Function<Throwable, FileCountBean> {
    override fun apply(t: Throwable): FileCountBean {
        return FileCountBean()
    }
}
