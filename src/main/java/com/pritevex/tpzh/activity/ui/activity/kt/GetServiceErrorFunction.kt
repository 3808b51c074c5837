package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.ServiceAddressBean

import io.reactivex.functions.Function

/**
 * Falls back to an empty bean when the service address request fails.
 */
object GetServiceErrorFunction : Function<Throwable, ServiceAddressBean> {
    /**
     * Any failure becomes a new default ServiceAddressBean, and the error is dropped.
     */
    override fun apply(t: Throwable): ServiceAddressBean = ServiceAddressBean()
}
