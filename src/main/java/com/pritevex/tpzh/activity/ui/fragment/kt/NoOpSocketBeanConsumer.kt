/*
 * Shared RxJava consumer that accepts any BaseSocketBean, including null, and ignores it.
 */
package com.pritevex.tpzh.activity.ui.fragment.kt

import com.pritevex.tpzh.bean.BaseSocketBean

import io.reactivex.functions.Consumer

internal object NoOpSocketBeanConsumer : Consumer<BaseSocketBean> {
    override fun accept(t: BaseSocketBean?) {
    }
}
