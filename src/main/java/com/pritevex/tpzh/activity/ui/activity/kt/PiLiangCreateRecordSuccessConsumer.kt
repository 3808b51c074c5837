/*
 * Success callback of createRecord; the record request is fire-and-forget, so the queue never
 * waits on it.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.BaseSocketBean

import io.reactivex.functions.Consumer

/**
 * The reply bean is received and discarded; no field is read.
 */
object PiLiangCreateRecordSuccessConsumer : Consumer<BaseSocketBean> {
    override fun accept(bean: BaseSocketBean) {

    }
}
