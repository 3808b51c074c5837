package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.BaseSocketBean

import io.reactivex.functions.Function

/**
 * Falls back to an empty bean when creating the record fails.
 */
object CreateRecordErrorFunction : Function<Throwable, com.pritevex.tpzh.bean.BaseSocketBean> {
    /**
     * Every failure maps to a new default BaseSocketBean, and the throwable is not inspected.
     */
    override fun apply(t: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }


}
