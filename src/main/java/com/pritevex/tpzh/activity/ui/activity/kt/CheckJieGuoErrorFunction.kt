package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.CheckFileResultBean

import io.reactivex.functions.Function

/**
 * Falls back to an empty result bean when the check request fails.
 */
object CheckJieGuoErrorFunction : Function<Throwable, CheckFileResultBean> {
    /**
     * Returns a new default bean, so a failed check reaches subscribers as a value, not an error.
     */
    override fun apply(t: Throwable): CheckFileResultBean {
        return CheckFileResultBean()
    }

}
