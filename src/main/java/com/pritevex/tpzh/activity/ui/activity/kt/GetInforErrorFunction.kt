package com.pritevex.tpzh.activity.ui.activity.kt

import io.reactivex.functions.Function

/**
 * Falls back to an empty bean, marked with code 401 when the failure mentions it.
 */
object GetInforErrorFunction : Function<Throwable, com.pritevex.tpzh.bean.MyBean> {
    override fun apply(t: Throwable): com.pritevex.tpzh.bean.MyBean {
        val bean = com.pritevex.tpzh.bean.MyBean()
        // An error whose text contains "401" anywhere is marked with code 401. Any other error
        // keeps the bean's default code.
        if (t.toString().contains("401")){
            bean.code = 401
        }
        return bean
    }
}
