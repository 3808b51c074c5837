/*
 * Converts any Throwable into a new DownFileInForBean, so the next stage receives a default bean
 * instead of the error.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.DownFileInForBean

import io.reactivex.functions.Function

object GetDownFileErrorFallback : Function<Throwable, DownFileInForBean> {
    override fun apply(throwable: Throwable): DownFileInForBean {
        //出错时返回空对象交给consumer处理
        return DownFileInForBean()
    }
}
