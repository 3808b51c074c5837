/*
 * Maps any Throwable to a newly built CheckFileResultBean and discards the error's type and
 * message without inspecting them.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.CheckFileResultBean

import io.reactivex.functions.Function

object CheckJieGuoErrorFallback : Function<Throwable, CheckFileResultBean> {
    override fun apply(throwable: Throwable): CheckFileResultBean {
        //出错时返回空对象交给consumer处理
        return CheckFileResultBean()
    }
}
