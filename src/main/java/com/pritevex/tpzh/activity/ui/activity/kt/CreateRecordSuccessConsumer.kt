/*
 * An RxJava Consumer taking a nullable BaseSocketBean and doing nothing with it.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.BaseSocketBean

import io.reactivex.functions.Consumer

object CreateRecordSuccessConsumer : Consumer<com.pritevex.tpzh.bean.BaseSocketBean> {
    override fun accept(t: BaseSocketBean?) {

    }

}
