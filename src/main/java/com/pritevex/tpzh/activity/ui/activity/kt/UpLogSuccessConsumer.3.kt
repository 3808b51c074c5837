package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.BaseSocketBean

import io.reactivex.functions.Consumer

/**
 * The log upload result is ignored and nothing is read from it.
 */
object UpLogSuccessConsumer : Consumer<BaseSocketBean> {
    override fun accept(bsb: BaseSocketBean) {
    }
}
