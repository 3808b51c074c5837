package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.BaseSocketBean

import io.reactivex.functions.Function

/**
 * 更新操作记录失败时返回空结果
 */
object UpRecordErrorFallback : Function<Throwable, BaseSocketBean> {
    /**
     * Turns any record error into an empty bean, so a value is emitted instead.
     */
    override fun apply(t: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }

}
