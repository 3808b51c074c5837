/*
 * Turns any Throwable into a new BaseSocketBean, ignoring the error, so an RxJava stream can
 * continue with a default value.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.BaseSocketBean

import io.reactivex.functions.Function

object CreateRecordErrorMapper : Function<Throwable, BaseSocketBean> {
    override fun apply(t: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }

}
