package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.UpFilesBean

import io.reactivex.functions.Function

/**
 * 上传文件失败时返回空结果
 */
object UpFileErrorFallback : Function<Throwable, UpFilesBean> {
    /**
     * Turns any upload error into an empty bean, so a value is emitted instead.
     */
    override fun apply(t: Throwable): UpFilesBean {
        return UpFilesBean()
    }
}
