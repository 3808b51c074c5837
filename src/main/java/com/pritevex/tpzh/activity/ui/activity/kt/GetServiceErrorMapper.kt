/*
 * Maps any error to a new ServiceAddressBean, so an RxJava stream can emit a default value instead
 * of failing.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.ServiceAddressBean

import io.reactivex.functions.Function

object GetServiceErrorMapper : Function<Throwable, ServiceAddressBean> {
    override fun apply(t: Throwable): ServiceAddressBean {
        return ServiceAddressBean()
    }
}
