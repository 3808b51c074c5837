/*
 * Turns a failed record request into a normal emission for PiLiangCreateRecordSuccessConsumer, so
 * PiLiangCreateRecordErrorConsumer sees no request error.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.BaseSocketBean

import io.reactivex.functions.Function

/**
 * Every Throwable maps to a fresh empty bean, so the error type is lost.
 */
object PiLiangCreateRecordErrorFallback : Function<Throwable, BaseSocketBean> {
    override fun apply(throwable: Throwable): BaseSocketBean {
        //出错时返回空对象交给consumer处理
        return BaseSocketBean()
    }
}
