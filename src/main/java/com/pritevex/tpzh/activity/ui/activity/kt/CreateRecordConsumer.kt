/*
 * Consumer of BaseSocketBean values that does nothing with any value it receives, null included.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.BaseSocketBean

import io.reactivex.functions.Consumer

object CreateRecordConsumer : Consumer<BaseSocketBean> {
    override fun accept(t: BaseSocketBean?) {

    }

}
