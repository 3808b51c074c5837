/*
 * Maps any throwable to a new default BaseSocketBean, so an Rx stream can emit a value instead of
 * an error.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.BaseSocketBean

import io.reactivex.functions.Function

internal object UpLogErrorMapper : Function<Throwable, BaseSocketBean> {
    override fun apply(throwable: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }
}
