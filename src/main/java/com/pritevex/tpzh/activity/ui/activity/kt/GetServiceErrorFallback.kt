/*
 * Replaces any Throwable with a new ServiceAddressBean, ignoring the throwable, so every error
 * produces the same default result.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.ServiceAddressBean

import io.reactivex.functions.Function

object GetServiceErrorFallback : Function<Throwable, ServiceAddressBean> {
    override fun apply(throwable: Throwable): ServiceAddressBean {
        //出错时返回空对象交给consumer处理
        return ServiceAddressBean()
    }
}
