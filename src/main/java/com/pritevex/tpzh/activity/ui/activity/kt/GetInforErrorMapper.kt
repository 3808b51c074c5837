/*
 * Turns an RxJava error into a MyBean, so a failed request still produces a value.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.MyBean

import io.reactivex.functions.Function

object GetInforErrorMapper : Function<Throwable, MyBean> {
    override fun apply(t: Throwable): MyBean {
        var bean = MyBean()
        // Any error text containing "401" sets code 401, and other errors keep the bean's default
        // code.
        if (t.toString().contains("401")) {
            bean.code = 401
        }
        return bean
    }
}
