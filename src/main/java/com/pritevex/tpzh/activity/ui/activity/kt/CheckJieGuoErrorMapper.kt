/*
 * Maps any error to a new CheckFileResultBean, so an RxJava stream can emit a default value
 * instead of failing.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.CheckFileResultBean

import io.reactivex.functions.Function

object CheckJieGuoErrorMapper : Function<Throwable, CheckFileResultBean> {
    override fun apply(t: Throwable): CheckFileResultBean {
        return CheckFileResultBean()
    }

}
