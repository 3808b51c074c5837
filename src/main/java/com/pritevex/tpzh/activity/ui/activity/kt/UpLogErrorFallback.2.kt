package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.BaseSocketBean

import io.reactivex.functions.Function

/*上传日志失败时返回空结果
 */
object UpLogErrorFallback : Function<Throwable, BaseSocketBean> {
    /**
     * Turns any log error into an empty bean, so a value is emitted instead.
     */
    override fun apply(t: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }

}
