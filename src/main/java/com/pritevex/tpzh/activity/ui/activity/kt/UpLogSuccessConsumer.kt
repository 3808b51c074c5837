/*
 * Shared singleton Consumer<BaseSocketBean> that is passed as the success callback of Rx
 * subscriptions.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.BaseSocketBean

import io.reactivex.functions.Consumer

/**
 * 成功就不做处理了
 */
internal object UpLogSuccessConsumer : Consumer<BaseSocketBean> {
    override fun accept(t: BaseSocketBean) {}
}
